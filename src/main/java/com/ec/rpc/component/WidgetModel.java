package com.ec.rpc.component;

/**
 * The database row of an installed widget: id, content type and version.
 */
public class WidgetModel implements BaseModel {

	private String id;
	private String type;
	private String version;

	/** A widget given by its id only, to look its row up. */
	public WidgetModel(String id) {
		this.id = id;
	}

	public WidgetModel(String id, String type, String version) {
		this.id = id;
		this.type = type;
		this.version = version;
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
}
