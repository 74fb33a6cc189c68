/*
 * Per-channel volume percentages, all starting at full.
 */
package main.rbrs;

public class XSystem {
	//各音量（0～100）
	public int SeV = 100;
	public int BgmV = 100;
	public int BgsV = 100;
	public int VoiceV = 100;
}
