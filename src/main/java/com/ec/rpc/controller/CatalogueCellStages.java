/*
 * Lifecycle stages of a catalogue cell, in the order it advances.
 */
package com.ec.rpc.controller;

enum CatalogueCellStages {
	/**
	 * Order matters: each later name is invoked reflectively as a method.
	 */
	begin, init, data_load, assert_load, addons_data_load, load
}
