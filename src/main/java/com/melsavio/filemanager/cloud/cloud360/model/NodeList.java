package com.melsavio.filemanager.cloud.cloud360.model;

import java.util.List;

/**
 * The children of one cloud folder.
 */
public class NodeList {
    public List<Node> node_list;
}
