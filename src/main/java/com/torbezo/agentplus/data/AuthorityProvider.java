package com.torbezo.agentplus.data;

/**
 * A class that contains a single static field CONTENT_AUTHORITY. The value is looked up
 * by reflection in AgentPlusDataContract; if the lookup fails a default value is used
 * as the content provider authority.
 */
public class AuthorityProvider {

    /**
     * Read by reflection using this exact name; renaming it silently restores the default
     * authority.
     */
    public static final String CONTENT_AUTHORITY = "com.torbezo.agentplus.rexproperty";



}
