package com.zalletia.player.synthesis;

/**
 * One phonetics entry of a sentence: the word and its full text ("word[phonetics]").
 */
public class PhonogramInfo {
	private String word;
	private String content;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
