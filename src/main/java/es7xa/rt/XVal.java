/*
 * Frame rate that fade lengths in seconds are counted against.
 */
package es7xa.rt;

public class XVal {
	//1秒のフレーム数（OAudio.Updateは1フレームに1回呼ばれる）
	public static int FPS = 60;
}
