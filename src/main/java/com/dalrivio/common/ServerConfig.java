package com.dalrivio.common;

/**
 * The one setting for every server the app calls (README): the base URL, from the system property
 * server.url. Each hard-coded host and each SDK config's base URL reads it.
 */
public class ServerConfig {
    public static String URL = System.getProperty("server.url", "http://127.0.0.1:8765");
}
