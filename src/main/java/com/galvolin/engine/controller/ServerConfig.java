package com.galvolin.engine.controller;

/**
 * Mutable static settings for the server domain and a testing flag.
 */
public class ServerConfig {
	public static String domain = "galvolin.com";
	public static boolean testing = false;
}
