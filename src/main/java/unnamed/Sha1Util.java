/*
 * Turns a string into its SHA-1 digest written as lowercase hex.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {
	
	/**
	 * Hashes the UTF-8 bytes of data and returns 40 hex characters for the 20-byte digest.
	 */
	public static String sha1Hex(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {	
        /* 加入要編碼的字串 */  
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");  
        /* 轉換編碼型態 */  
        final byte[] rawByte = data.getBytes("UTF-8");  
        messageDigest.update(rawByte, 0, rawByte.length);  
        /* 開始編碼 */  
        final byte[] sha1Byte = messageDigest.digest();
        return toHex(sha1Byte);  
	}
	
    /**
     * Writes two hex digits per byte, high nibble first. The >>> 4 acts on the sign-extended int,
     * but the 0xf mask keeps only the high nibble, so byte -1 (0xFF) gives f and then f.
     */
    private static String toHex(byte[] buf) {
        StringBuilder md5str = new StringBuilder();
        //定义数字转换为16进制字符的转换规则
        char[] digital = {'0', '1', '2', '3', '4', '5', '6', '7',
                          '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        int digital2,digital3;
        //循环每个字符 将计算结果转化为正整数;
        for (byte b : buf) {
            digital2 = b >>> 4 & 0xf;
            digital3 = b & 0xf;

            //取倒数第二个数(很绕),将数字转换成字符串;
            md5str.append(digital[digital2]);
            //取最后一个数，将数字转化为字符串;
            md5str.append(digital[digital3]);
        }
        return md5str.toString();
    }
}
