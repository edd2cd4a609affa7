package com.ec.zizera.internal.event;

import com.ec.zizera.history.StateHandler;

import org.json.JSONObject;

/**
 * This class represents a state change event
 *
 */
public class ChangeStateEvent {
    /**
     * Each constructor sets at most one of options and stateConfig. The other stays null, so
     * readers must check both.
     */
    private String stateID;
    private JSONObject options;
    private StateHandler.StateConfig stateConfig;
    
    /**
     * Instantiates a new change state event.
     *
     * @param pState the state id
     */
    public ChangeStateEvent(String pState) {
        // Only the state id is set; options and config stay null.
        stateID = pState;
    }

    public ChangeStateEvent(String pState,JSONObject options) {
        stateID = pState;
        this.options = options;
    }

    public ChangeStateEvent(String pState, StateHandler.StateConfig config) {
        stateID = pState;
        stateConfig = config;
    }

    /**
     * Gets the state.
     *
     * @return the state id
     */
    public String getState() {
        return stateID;
    }

    public StateHandler.StateConfig getStateConfig(){
        return stateConfig;
    }

    public JSONObject getOptions() {
        return options;
    }
}
