package com.ec.rpc.controller;

/**
 * Stages of loading a catalogue, in order: each stage after begin names the public method of
 * CatalogueController that runs it.
 */
public enum CatalogueStages {
	begin, init, addons_init, addons_load, data_load, load
}
