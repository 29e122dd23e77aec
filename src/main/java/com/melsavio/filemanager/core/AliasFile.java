package com.melsavio.filemanager.core;

/**
 * An empty-named, disabled, read-only directory placeholder. Its identity comes only from its
 * owner and name2.
 */
public class AliasFile extends BaseFile {
	private String name2;
	private FileItem owner;
	
	public AliasFile(FileItem owner, String name2) {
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
        this.name2 = name2;
        this.owner = owner;
        this.enabled = false;
	}
	
	public String getName3() {
		return this.name2;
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
		
		// Two aliases are equal only when both owners and both name2 values are non-null and
		// equal. Two aliases with a null name2 are never equal.
		if (other instanceof AliasFile) {
			AliasFile fileAlias = (AliasFile)other;
			if (this.owner == null || fileAlias.getOwner() == null || !this.owner.equals(fileAlias.getOwner()))
				return false;
			
			if (this.name2 == null || fileAlias.getName3() == null || !this.name2.equals(fileAlias.getName3()))
				return false;
			
			return true;
		}
		
		return false;
	}
}
