// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit.model;

/** Why a seat, pose or crawl ended. */
public enum StopReason { PLUGIN, GET_UP, QUIT }
