package app.payment;

/*
 * This class generates subkeys from a hex key
 * and transforms data in blocks of 8 bytes with them
 */
public class HexKeyCipher {
	public byte[][] subKeys;
	public byte[] key;

	/*
	 * This constructor is used to generate subkeys from a key
	 */	
	public HexKeyCipher(String key) {
		
		try {
			byte[] keyBytes = null;
			// Each two hex digits become one byte, e.g. "0A1F" gives {0x0A, 0x1F}. A null key or
			// one shorter than 2 leaves keyBytes null. An odd length fails in substring and is
			// rethrown as IllegalArgumentException.
			if (key != null && key.length() >= 2) {
				keyBytes = new byte[key.length() / 2];
				for (int i = 0; i < key.length(); i += 2)
					keyBytes[i / 2] = (byte) Integer.parseInt(key.substring(i,
							i + 2), 16);
			}

			// generate subkeys
			this.key = keyBytes;
			this.subKeys = CryptoUtil.generateSubKeys(keyBytes);
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Invalid hex key", e);
		} catch (Exception e) {
		}
	}
	
	/*
	 * This method transforms the data block by block, padding the last block with zeros
	 */	
	public byte[] transform(byte[] data, String desAlgo) {
		int i = 0;
		byte[] output = new byte[0];
		try {
			int dataLen = data.length;
			// Rounds up to whole 8-byte blocks, e.g. 13 bytes gives 16. The new tmp array
			// zero-pads the last block.
			output = new byte[(dataLen % 8) == 0 ? dataLen : dataLen
					+ (8 - dataLen % 8)];
			int outLen = 0;
			while (i < dataLen) {
				int len = 8;
				byte[] tmp = new byte[8];

				if (i + len > dataLen) {
					System.arraycopy(data, i, tmp, 0, dataLen - i);
				} else {
					System.arraycopy(data, i, tmp, 0, len);
				}
				byte[] out = CryptoUtil.processBlock(tmp, subKeys, desAlgo);
				for (int j = 0; j < 8; j++) {
					output[outLen++] = out[j];

				}
				i += len;
			}
		} catch (NullPointerException npe) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
}
