/*
 * Holds the result of posting a rating; createFromError builds a failed result with rating 0.
 */
package com.lannotia.tutorials.player;

public final class PlayResult
{
	public boolean Posted;
	public String PostedError = "";
	public int Rating;

	public static PlayResult createFromError(String errorMsg)
	{
		PlayResult res = new PlayResult();
		res.Posted = false;
		res.PostedError = errorMsg;
		res.Rating = 0;
		return res;
	}
}
