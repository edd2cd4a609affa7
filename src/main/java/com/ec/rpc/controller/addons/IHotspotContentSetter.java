package com.ec.rpc.controller.addons;

/**
 * A view that shows a hotspot's content: what it links to, the page it leads to, or its content.
 */
public interface IHotspotContentSetter {

	void setURL(String url);

	void setNavigateToCell(int cellId);

	void setContent(String content);
}
