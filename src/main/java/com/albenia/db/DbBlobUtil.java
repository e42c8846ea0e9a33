/*
 * Converts objects to and from byte arrays with Java serialization so they can be stored as
 * database blobs. getObjectFromBlob reverses getBlobFromObject, and it uses isEmpty to treat null
 * and zero-length input the same way.
 */
package com.albenia.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 数据库存储操作的辅助类
 */
public class DbBlobUtil
{

	/**
	 * @param blob blob数据
	 * 
	 * @return 将blob数据转换为对象
	 * @throws StreamCorruptedException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object getObjectFromBlob(byte[] blob) throws StreamCorruptedException, IOException, ClassNotFoundException
	{
		Object obj = null;
		// A null or zero-length blob yields null instead of a stream error.
		if (DbBlobUtil.isEmpty(blob))
		{
			return obj;
		}
		ByteArrayInputStream byteIn = new ByteArrayInputStream(blob);
		ObjectInputStream objIn = new ObjectInputStream(byteIn);
		obj = objIn.readObject();
		return obj;
	}

	/**
	 * @param obj 要转换的对象
	 * 
	 * @return 将对象转换为blob数据
	 * @throws IOException
	 */
	public static byte[] getBlobFromObject(Object obj) throws IOException
	{
		// Null maps to null, which matches the null that getObjectFromBlob returns for an empty
		// blob.
		if (obj == null)
		{
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole object graph must be serializable, otherwise writeObject throws an
		// IOException.
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		return baos.toByteArray();
	}

	/**
	 * @param blob blob数据
	 * 
	 * @return 是否blob数据为空
	 */
	public static boolean isEmpty(byte[] blob)
	{
		if (blob == null || blob.length <= 0)
		{
			return true;
		}
		return false;
	}
}
