/*
 * Drawer row positions 0 to 6; the activities build and read their menu lists by these indexes.
 */
package com.obveren;

public class Config {
	
	public static final int HOME = 0;
	public static final int STATISTICS = 1;
	public static final int OPENSERVERS = 2;
	public static final int LEADERBOARD = 3;
	public static final int UPGRADES = 4;
	public static final int SETTINGS = 5;
	public static final int HELP = 6;
	
}
