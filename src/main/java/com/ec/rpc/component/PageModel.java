package com.ec.rpc.component;

/**
 * The database row of an installed page: id, content type, version, whether its HTML has been
 * rendered for the current locale, and whether it is a child page.
 */
public class PageModel implements BaseModel {

	private String id;
	private String type;
	private String version;
	private boolean isRendered;
	private boolean isChildren;

	/** A page given by its id only, to look its row up. */
	public PageModel(String id) {
		this.id = id;
	}

	public PageModel(String id, String type, String version, boolean isRendered, boolean isChildren) {
		this.id = id;
		this.type = type;
		this.version = version;
		this.isRendered = isRendered;
		this.isChildren = isChildren;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean getIsRendered() {
		return isRendered;
	}

	public void setIsRendered(boolean isRendered) {
		this.isRendered = isRendered;
	}

	public boolean getIsChildren() {
		return isChildren;
	}

	public void setIsChildren(boolean isChildren) {
		this.isChildren = isChildren;
	}
}
