package com.ec.rpc.event;

import com.ec.rpc.state.StateHandler;

import org.json.JSONObject;

/**
 * The type Change state event.
 */
public class ChangeStateEvent {
    private String stateID;
    private JSONObject options;
    private StateHandler.StateConfig stateConfig;

    /**
     * Each constructor sets the id plus at most one of options or stateConfig; the other stays
     * null, so readers check both.
     */
    public ChangeStateEvent(String stateID) {
        this.stateID = stateID;
    }

    /**
     * Instantiates a new Change state event.
     * 
     * @param state
     *            the state
     * @param options
     *            the options
     */
    public ChangeStateEvent(String state, JSONObject options) {
        stateID = state;
        this.options = options;
    }

    /**
     * Instantiates a new Change state event.
     * 
     * @param state
     *            the state
     * @param config
     *            the state config
     */
    public ChangeStateEvent(String state, StateHandler.StateConfig config) {
        stateID = state;
        stateConfig = config;
    }

    /**
     * Gets state.
     * 
     * @return the state id
     */
    public String getState() {
        return stateID;
    }

    /**
     * Method to get state config.
     * 
     * @return state config obj
     */
    public StateHandler.StateConfig getStateConfig() {

        // Null unless the StateConfig constructor was used.
        return this.stateConfig;
    }

    /**
     * Gets options.
     * 
     * @return the options
     */
    public JSONObject getOptions() {
        // Null unless the JSONObject constructor was used.
        return options;
    }
}
