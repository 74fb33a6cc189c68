/*
 * Opens files under the global path by name and returns their descriptors, caching each stream so
 * repeated names reuse it.
 */
package main.rbrs;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class XStorage {
	//開いたストリーム（プレイヤーが使う間、記述子を有効に保つ）
	HashMap<String, FileInputStream> streams = new HashMap<String, FileInputStream>();

	//GamePath + name の記述子、無ければnull
	public FileDescriptor getfd(String name){
		try{
			FileInputStream stream = streams.get(name);
			if(stream == null){
				stream = new FileInputStream(XGameValue.GamePath + name);
				streams.put(name, stream);
			}
			return stream.getFD();
		} catch (IOException e){
			return null;
		}
	}
}
