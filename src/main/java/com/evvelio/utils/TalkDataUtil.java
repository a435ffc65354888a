/*
 * Static analytics hooks for accounts, coin gains and spending, level timing and custom events;
 * every body is empty, so calls do nothing.
 */
package com.evvelio.utils;

public class TalkDataUtil {
	public static void setAccount(String accountId, String accountType, int level) {
	}
	public static void winCoin(int winCoin,String reason){
	}
	public static void consumeCoin(String consumeNo,int coinNum){
	}
	public static void onBegin(int loadLevelSec){
	}
	public static void onQuit(int loadLevelSec){
	}
	public static void recordCostomEvent(String eventID,String model,String id,String coinNum,String order){
	}
}
