package com.melsavio.filemanager.core;

/**
 * An empty-named, disabled, read-only directory placeholder. Its identity comes only from its
 * owner and keyword.
 */
public class AliasFile extends BaseFile {
	private String keyword;
	private FileItem owner;
	
	public AliasFile(FileItem owner, String keyword) {
		this.name = "";
		this.title = "";
        this.fullPath = "";
        this.uri = fullPath;
        this.directory = true;
        this.existing = true;
        this.writable = false;
        // These copy flags already set by the base class. Because writable was just set to false,
        // searchable always ends up false.
        this.sortable = this.readable;
        this.searchable = this.readable && this.writable && this.deletable;
        this.keyword = keyword;
        this.owner = owner;
        this.enabled = false;
	}
	
	public String getKeyword() {
		return this.keyword;
	}
	
	public FileItem getOwner() {
		return this.owner;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		
		if (other == null)
			return false;
		
		// Two aliases are equal only when both owners and both keyword values are non-null and
		// equal. Two aliases with a null keyword are never equal.
		if (other instanceof AliasFile) {
			AliasFile fileAlias = (AliasFile)other;
			if (this.owner == null || fileAlias.getOwner() == null || !this.owner.equals(fileAlias.getOwner()))
				return false;
			
			if (this.keyword == null || fileAlias.getKeyword() == null || !this.keyword.equals(fileAlias.getKeyword()))
				return false;
			
			return true;
		}
		
		return false;
	}
}
