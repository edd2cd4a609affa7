package com.ec.rpc.template;

import com.x5.template.Chunk;
import com.x5.template.Theme;

import java.util.Iterator;
import java.util.Map;

/**
 * Fills a template in the chunk-templates syntax ({$name}, {$obj.field}, loops, ...) with the
 * given values.
 */
class ChunkTemplateEngine {

	private final Theme theme = new Theme();

	@SuppressWarnings("rawtypes")
	public String convert(String template, Map values) {
		Chunk chunk = theme.makeChunk();
		chunk.append(template);
		if (values != null) {
			for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				chunk.set(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		return chunk.toString();
	}
}
