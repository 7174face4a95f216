/*
 * Builds a little-endian binary request from a numeric command in mUrl and the inherited parameter
 * map, sends it over a fresh TCP socket, and reads a chunked reply back as a string. get and post
 * fill mBuffer with a header and then a body, and hand off to execute. execute runs doSocket on a
 * background AsyncTask and passes the result to the listener on the main thread. doPost does the
 * same work on the calling thread and returns the string. When isEncryption is set, values are
 * XOR-masked through the XOR helper.
 */
package com.braroza.utils.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.component.Tool;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;

/**
 * socket 请求网络数据
 * 
 */
public class SocketRequestExt extends AbstShortConnect {

	/**
	 * Largest chunk makeMultiSection writes before splitting a value, and the starting capacity of
	 * the reply buffer.
	 */
	private final int BUFFER_SIZE = 8096;

	private ByteArrayBuffer mBuffer = null;

	private Socket mSocket = null;

	/**
	 * Created in the constructor; Encryption recreates it if it is null.
	 */
	private XOR xor;
	
	private boolean isEncryption = false;
	
	private String TAG = "socket";

	public SocketRequestExt(Object url) {
		super(url);
		xor = new XOR();
	}

	/**
	 * 是否加密
	 * @param isEncryption true  加密  false  不加密
	 */
	public void isEncryption(boolean isEncryption) {
		this.isEncryption = isEncryption;
	}
	
	// 开始异步请求网络数据
	private void execute() {
		// doInBackground checks connectivity first; the string "none" is the no-network marker
		// that onPostExecute tests for.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String type = Tool.getNetWorkType();
				if (!"none".equals(type)) {
					return doSocket();
				} else {
					return "none";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if ("none".equals(result)) {
					if (mListener != null) {
						// onError is reported only when the listener does not handle onNetBreak
						// itself, that is, when it returns false.
						if (!mListener.onNetBreak(mRequestId)) {
							mListener.onError(mRequestId, 0, "网络故障，请检查!", null);
						}
					}
				} else {
					// 将数据传递出去。
					handleResponse(result);
				}
			}

		}.execute();
	}

	/**
	 * 
	 * @return 返回网络请求数据
	 */
	private String doSocket() {
		// On any caught failure the method returns whatever was appended so far, usually an empty
		// string; timeouts also set mIsTimeout.
		StringBuffer value = new StringBuffer();
		DataOutputStream out = null;
		InputStream ins = null;

		try {

			// 打开Socket
			mSocket = new Socket();
			InetSocketAddress remoteAddr = new InetSocketAddress("user.api.example", 9080);
			// The connect timeout bounds only the connect; the so-timeout set below bounds each
			// blocking read.
			mSocket.connect(remoteAddr, mConnectTimeout);
			
			println("post的字符是：" + new String(mBuffer.toByteArray()));
			
			mSocket.setSoTimeout(mSocketTimeout);
			// 打开输出流，发送数据
			
			OutputStream bs = mSocket.getOutputStream();
			out = new DataOutputStream(bs);

			out.write(mBuffer.toByteArray());

			ins = mSocket.getInputStream();
			byte[] buffer = new byte[4];
			// 读协议(4) 2进制长度
			int cmd = readInt(ins, buffer);
			int requestId = readInt(ins, buffer);
			int packageSize = readInt(ins, buffer);

			ByteArrayBuffer raw = new ByteArrayBuffer(BUFFER_SIZE);
			// The body is a run of length-prefixed chunks ended by a zero length; for example,
			// lengths 5, 3, 0 append 8 bytes to raw.
			while (packageSize != 0) {
				byte[] bvalue = new byte[packageSize];
				int lens = ins.read(bvalue, 0, packageSize);
				if (lens < 0) {
					throw new EOFException();
				}

				raw.append(bvalue, 0, lens);
	
				// A single read may return fewer bytes than asked for, so reading continues into
				// the start of bvalue until the whole chunk has been appended.
				if (lens != packageSize) {
					while (lens < packageSize) {
						int len = ins.read(bvalue, 0, packageSize - lens);
						if (len < 0) {
							throw new EOFException();
						}
	
						raw.append(bvalue, 0, len);
						
						lens += len;
						
					}
				}
				packageSize = readInt(ins, buffer);
			}
			// Bytes are decoded with the platform default charset.
			value.append(new String(raw.toByteArray()));
			
			// 结束符
			readInt(ins, buffer);
			
			// After the zero-length terminator, one more 4-byte int is read and discarded; then
			// the first four characters of the decoded text are dropped.
			if(value!=null && value.length() > 0){
				value.delete(0, 4);
			}
			println("收到的字符是：cmd:"+cmd+" requestId:"+requestId +" data:"+value.toString());
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			mIsTimeout = true;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mIsTimeout = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			/**
			 * 释放资源
			 */
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// mSocket still refers to the closed socket afterwards; a later abort closing it again
			// has no effect.
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return value.toString();
	}

	/**
	 * 读取int
	 * 
	 * @param in
	 * @param buffer
	 * @throws IOException
	 */
	private synchronized int readInt(InputStream in, byte[] buffer) throws IOException {
		// Loops until all four bytes are filled, because read may return fewer; a stream that ends
		// first raises EOFException.
		int off = 0;
		while (off < buffer.length) {
			int n = in.read(buffer, off, buffer.length - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
		// Assembles a little-endian int, with buffer[0] treated as unsigned; for example, bytes
		// {0x10, 0x01, 0, 0} give 16 + 256 = 272.
		return ((buffer[3] << 24) + (buffer[2] << 16) + (buffer[1] << 8) + (buffer[0] >= 0 ? buffer[0] : buffer[0] + 256));
	}

	/**
	 * 读取int
	 * 
	 * @param b
	 */
	public synchronized int readInt(byte[] b) {
		// Same little-endian decoding as the stream version, applied to the first four bytes of b.
		return ((b[3] << 24) + (b[2] << 16) + (b[1] << 8) + (b[0] >= 0 ? b[0] : b[0] + 256));
	}

	@Override
	public void get(AbsResponseListener listerner) {
		mListener = listerner;
		// mUrl must hold a decimal command number, otherwise parseInt throws
		// NumberFormatException.
		int cmd = Integer.parseInt(mUrl.toString());
		// 构造post数据类型的 buffer
		mBuffer = new ByteArrayBuffer(100);
		if (isBuildDefaultParam) {
			buildDefaultParam();
		}
		// GET requests use type 0 and posts use type 1; the header is two 2-byte fields both built
		// from type, then cmd and the request id as 4-byte ints.
		makeHeader(0, cmd, mRequestId);
		makeGetParam();
		execute();
	}

	/**
	 * Synchronous form of post: it builds the same request and runs doSocket directly, so the
	 * caller blocks for the whole exchange.
	 */
	public String doPost() {
		int cmd = Integer.parseInt(mUrl.toString());
		// 构造post数据类型的 buffer
		mBuffer = new ByteArrayBuffer(1000);
		if (isBuildDefaultParam) {
			buildDefaultParam();
		}
		makeHeader(1, cmd, mRequestId);

		// A non-empty postContent replaces the parameter map as the body.
		if (TextUtils.isEmpty(postContent)) {
			makePostParam();
		} else {
			makePostContent();
		}

		return doSocket();
	}

	@Override
	public void post(AbsResponseListener listerner) {
		mListener = listerner;

		int cmd = Integer.parseInt(mUrl.toString());
		// 构造post数据类型的 buffer
		mBuffer = new ByteArrayBuffer(1000);
		if (isBuildDefaultParam) {
			buildDefaultParam();
		}
		makeHeader(1, cmd, mRequestId);

		if (TextUtils.isEmpty(postContent)) {
			makePostParam();
		} else {
			makePostContent();
		}

		execute();
	}

	@Override
	public void multipartPost(AbsResponseListener listerner) {
	}

	@Override
	public void abort() {

		// Closing the socket from another thread makes a blocked read in doSocket throw, which
		// ends the request through its IOException path.
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void makeInt(ByteArrayBuffer buffer, int value) {
		byte[] numBytes = writeInt(value);
		buffer.append(numBytes, 0, numBytes.length);

	}

	/**
	 * Writes a 4-byte length and then the bytes; getBytes uses the default charset, so the length
	 * counts bytes, not characters.
	 */
	private void makeSection(ByteArrayBuffer buffer, String value) {
		byte[] bytes = value.getBytes();
		makeInt(buffer, bytes.length);
		buffer.append(bytes, 0, bytes.length);
	}

	/**
	 * Splits bytes into length-prefixed chunks of at most BUFFER_SIZE and then writes a 0
	 * terminator; for example, 10000 bytes become 8096, 1904, 0, and exactly 8096 bytes give one
	 * chunk followed by 0.
	 */
	private void makeMultiSection(ByteArrayBuffer buffer, byte[] bytes) {
		int len = bytes.length;
		int num = 0;
		while (len > BUFFER_SIZE) {
			makeInt(buffer, BUFFER_SIZE);
			buffer.append(bytes, num, BUFFER_SIZE);
			len -= BUFFER_SIZE;
			num += BUFFER_SIZE;
		}

		makeInt(buffer, len);
		buffer.append(bytes, num, len);
		makeInt(buffer, 0);
	}

	private void makeHeader(int type, int cmd, int requestId) {
		byte[] version = writeChart(type);
		mBuffer.append(version, 0, version.length);

		byte[] btype = writeChart(type);
		mBuffer.append(btype, 0, btype.length);

		makeInt(mBuffer, cmd);
		makeInt(mBuffer, requestId);
		
	}

	/**
	 * 发送数据格式化
	 */
	public void makePostParam() {
		// Each non-empty value becomes a key section followed by a chunked value; an empty value
		// drops its key too; a final 0 ends the list.
		Iterator<String> iterator = mParams.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = mParams.get(key).toString();
			if (!TextUtils.isEmpty(value)) {
				makeSection(mBuffer, key);
				try {
					byte[] bytes = value.getBytes("UTF-8");
					// When encrypting, the UTF-8 bytes are replaced by XOR.encode's output, which
					// is built from default-charset bytes.
					if(isEncryption){
						bytes = Encryption(value);
					}
					makeMultiSection(mBuffer, bytes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					byte[] bytes = value.getBytes();
					if(isEncryption){
						bytes = Encryption(value);
					}
					makeMultiSection(mBuffer, bytes);
				}
			}
		}
		makeInt(mBuffer, 0);
	}

	public void makePostContent() {
		if (!TextUtils.isEmpty(postContent)) {
			if (isEncryption) {
				makeMultiSection(mBuffer, Encryption(postContent));
			} else {
				makeMultiSection(mBuffer, postContent.getBytes());
			}
		}
		makeInt(mBuffer, 0);

	}

	/**
	 * 构造get数据
	 */
	public void makeGetParam() {
		// Key and value sections are gathered in tempBuffer first, so their total byte count can
		// go in front of them.
		ByteArrayBuffer tempBuffer = new ByteArrayBuffer(10);

		Iterator<String> iterator = mParams.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			makeSection(tempBuffer, key);
			String value = mParams.get(key).toString();
			makeSection(tempBuffer, value);
		}
		int totalSize = tempBuffer.length();
		makeInt(mBuffer, totalSize);
		mBuffer.append(tempBuffer.toByteArray(), 0, totalSize);
		makeInt(mBuffer, 0);

	}

	/**
	 * Least significant byte first; for example, 272 becomes {0x10, 0x01, 0, 0}.
	 */
	private static byte[] writeInt(int val) {
		byte[] buff = new byte[4];
		buff[3] = (byte) (val >> 24);
		buff[2] = (byte) (val >> 16);
		buff[1] = (byte) (val >> 8);
		buff[0] = (byte) val;
		return buff;
	}

	/**
	 * Same byte order as writeInt, for the low 16 bits only.
	 */
	private static byte[] writeChart(int val) {
		byte[] buff = new byte[2];
		buff[1] = (byte) (val >> 8);
		buff[0] = (byte) val;
		return buff;

	}

	@Override
	public void retryRequest() {
		// Re-sends whatever mBuffer still holds from the last get or post, without rebuilding it.
		execute();

	}

	private byte[] Encryption(String text){
		if(xor == null){
			xor = new XOR();
		}
		return xor.encode(text);
	}
	
	private void println(String msg){
		Log.d(TAG, msg);
	}
}
