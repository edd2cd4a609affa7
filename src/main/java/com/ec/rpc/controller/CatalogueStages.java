package com.ec.rpc.controller;

/**
 * Stages of loading a catalogue, in order: each stage after begin names the public method of
 * CatalogueController that runs it. The catalogue's data (with its addons, cells and grid) loads
 * before the addons are made from it and their data is asked for.
 */
public enum CatalogueStages {
	begin, init, data_load, addons_init, addons_load, addons_data_load, load
}
