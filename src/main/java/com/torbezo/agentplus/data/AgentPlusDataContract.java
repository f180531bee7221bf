package com.torbezo.agentplus.data;

import android.net.Uri;

import java.lang.reflect.Field;

/**
 * defines the URI authority for the application content provider
 */
public class AgentPlusDataContract {

    public static final String CONTENT_AUTHORITY = initAuthority();

    public static final Uri PROPERTIES_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY + "/properties");

    public static final Uri NOTIFYSETTINGS_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY + "/notifysettings");

    public static final Uri IMAGE_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY + "/image");

    public static final Uri GALLERY_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY + "/gallery");

    public static final Uri DOCTYPE_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY + "/doctypes");

    public static final Uri DOCUMENT_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY + "/documents");

    public static final Uri CONTACTS_URI = Uri
            .parse("content://" + CONTENT_AUTHORITY + "/contacts");

    // attempt to get the authority value from custom class, else return default value
    protected static String initAuthority(){
        String custom_authority = "com.torbezo.agentplus.runproperty";
        try {
            // The class is loaded by name through reflection, so this code builds and runs whether
            // or not that class is packaged. A missing class or field leaves the default in place.
            Class<?> custom_authority_class = AgentPlusDataContract.class.getClassLoader()
                    .loadClass("com.torbezo.agentplus.data.AuthorityProvider");
            Field authority_string = custom_authority_class.getDeclaredField("CONTENT_AUTHORITY");
            custom_authority = authority_string.get(null).toString();

        } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {}

        return custom_authority;
    }
}
