package com.obveren;

public class Config {
	
	/**
	 * Menu positions. HOME to HELP must stay consecutive from 0, because the activities insert
	 * drawer items at these indices in order.
	 */
	public static int HOME = 0;
	public static int STATISTICS = 1;
	public static int OPENSERVERS = 2;
	public static int LEADERBOARD = 3;
	public static int UPGRADES = 4;
	public static int SETTINGS = 5;
	public static int HELP = 6;
	
}
