package com.ec.rpc.template;

public class ChunkTemplateEngine {
}
