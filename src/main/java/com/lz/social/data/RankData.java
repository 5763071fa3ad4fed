/*
 * Holds the talent ranking and the influence ranking side by side, reached through getters and
 * setters; both are null until set.
 */
package com.lz.social.data;

/**
 * 排行榜dara
 *
 */
public class RankData {
	/**
	 * 达人榜
	 */
	private SquareDaren daren = null;
	/**
	 * 影响力排行榜
	 */
	private SquareRanking ranking = null;
	
	public SquareRanking getRanking() {
		return ranking;
	}
	public void setRanking(SquareRanking ranking) {
		this.ranking = ranking;
	}
	public SquareDaren getDaren() {
		return daren;
	}
	public void setDaren(SquareDaren daren) {
		this.daren = daren;
	}
	
}
