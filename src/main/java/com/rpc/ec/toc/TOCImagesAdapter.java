package com.rpc.ec.toc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per table-of-contents section, in the form TOCActivity builds its subIndexIds: each
 * entry is a one-key object mapping the section id to the cell sources of its pages. A row shows
 * the section's cell sources.
 */
public class TOCImagesAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray sections;

	public TOCImagesAdapter(Context context, JSONArray sections) {
		this.context = context;
		this.sections = sections == null ? new JSONArray() : sections;
	}

	@Override
	public int getCount() {
		return sections.length();
	}

	@Override
	public Object getItem(int position) {
		return sections.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row of the section with this id, or 0 (the first row) when no row has it.
	 */
	public int getRowsBySectionId(int sectionId) {
		for (int i = 0; i < sections.length(); i++) {
			JSONObject entry = sections.optJSONObject(i);
			if (entry != null && entry.names() != null
					&& String.valueOf(sectionId).equals(entry.names().optString(0))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		JSONObject entry = sections.optJSONObject(position);
		if (entry != null && entry.names() != null) {
			JSONArray sources = entry.optJSONArray(entry.names().optString(0));
			row.setText(sources == null ? "" : sources.toString().replaceAll("[\\[\\]\"]", ""));
		}
		return row;
	}
}
