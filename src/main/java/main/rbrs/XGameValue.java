/*
 * Global settings: data path, format flag, volumes and the descriptor store for new-format data.
 */
package main.rbrs;

public class XGameValue {
	//ゲームデータのパス（ファイル名をそのまま後ろに付ける）
	public static String GamePath = "";
	//新形式のデータか
	public static boolean isNew = false;
	//システムの音量
	public static XSystem system = new XSystem();
	//新形式のデータ
	public static XStorage stos = new XStorage();
}
