/*
 * Drives a printer reached through a serial port: one cached PrinterInstance wraps a static
 * SerialPort. Text, bitmaps, control commands and style commands all end in sendBytes, while
 * status queries pair sendBytes with readBytes inside queryStatusByte. Callers get the object from
 * getInstance, which builds the port, then call openConnection2 before printing; a failed open
 * clears the cached instance so the next getInstance builds a new port. getCurrentStatus2 turns
 * two one-byte status replies into a small set of negative codes, with 0 meaning ready. Bitmaps
 * become one bit per pixel on a 576-dot line and are sent either run-length encoded or raw,
 * depending on the spool flag.
 */
package app.printer;

import android.graphics.Bitmap;
import android.os.Handler;

import com.printer.sdk.serial.SerialPort;

import app.printer.log.Log2;
import app.printer.log.file.FileLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class PrinterInstance {
    /**
     * Static, so the port built by the latest constructor call is the one every instance reads and
     * writes. If SerialPort creation throws, port keeps its previous value (null on the first
     * call), and the open, read and send methods then return their failure codes.
     */
    public static PrinterPort port;
    /**
     * Cached object returned by getInstance; openConnection2 resets it to null when the port fails
     * to open.
     */
    public static PrinterInstance instance;

    /**
     * Builds an instance only when none is cached, either on the first call or after a failed open
     * cleared it. Later calls return the cached object and ignore their port arguments. Being
     * synchronized, concurrent calls through this method create a single instance.
     */
    public static synchronized PrinterInstance getInstance(File comDevice, int baudr, int dataB, int stopB, Handler handler) {
        if (instance == null) {

            instance = new PrinterInstance(comDevice, baudr, dataB, stopB, handler);
        }
        return instance;
    }

    /**
     * Sets the log level to 1, which also turns on the byte count and hex dump in the spooled
     * bitmap path. Exceptions from SerialPort creation are printed and swallowed, leaving port
     * unchanged.
     */
    public PrinterInstance(File comDevice, int baudr, int dataB, int stopB, Handler handler) {
        Log2.level = 1;
        try {
            port = new SerialPort(comDevice, baudr, dataB, stopB, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the port's open result, or false without touching instance when no port exists.
     */
    public boolean openConnection2() {
        Log2.debug(TAG, "dev at PrinterInstance.java openConnection()  ----begin");

        boolean isConnected = false;
        if (null != port) {
            isConnected = ((SerialPort) port).open();
        } else {
            Log2.error(TAG, "dev at PrinterInstance.java openConnection() no init the printer and myPrinterPort is null");
            return false;
        }
        // Dropping the cached instance lets the next getInstance call construct a fresh port,
        // possibly with different settings.
        if (!isConnected) {
            instance = null;
        }

        Log2.error(TAG, "dev at PrinterInstance.java openConnection() ----end");
        return isConnected;
    }


    private static final String TAG = "PrinterInstance";

    /**
     * Charset name that printText uses to turn strings into bytes.
     */
    public String encoding = "gb18030";


    /**
     * Checks the cover first and asks about paper only once the cover reply shows it closed, so an
     * open cover reports -4 even when paper is also out. Failure codes from queryStatusByte map as
     * -1 to -1 and -2 to -5.
     */
    public int getCurrentStatus2() {
        Log2.debug(TAG, "dev at PrinterInstance.java getCurrentStatus() ----begin");
        byte uncapData = queryStatusByte(2);

        Log2.debug(TAG, "dev at PrinterInstance.java getCurrentStatus() 10 04 02 查询打印机开盖状态的返回值 uncapData:" + uncapData);

        if (uncapData == -1) {
            Log2.error(TAG, "dev at PrinterInstance.java getCurrentStatus() 查询打印机开盖状态：写入数据失败");
            return -1;       //发送数据失败
        } else if (uncapData == -2) {
            Log2.error(TAG, "dev at PrinterInstance.java getCurrentStatus() 查询打印机开盖状态：读数据失败");
            return -5;       //打印机状态未知
        } else if ((uncapData & 4) != 0) {
            Log2.debug(TAG, "dev at PrinterInstance.java getCurrentStatus() 查询打印机开盖状态：开盖");
            return -4;       //开盖
        }

        byte paperData = queryStatusByte(4);

        Log2.debug(TAG, "dev at PrinterInstance.java getCurrentStatus() 10 04 04 查询打印机纸状态的返回值 paperData" + paperData);
        if (paperData == -1) {
            Log2.error(TAG, "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：写入数据失败");
            return -1;
        } else if (paperData == -2) {
            Log2.error(TAG, "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：读数据失败");
            return -5;
        } else if ((paperData & 0x60) == 0x60) {
            Log2.error(TAG, "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：缺纸");
            return -2;       //缺纸
        } else if ((paperData & 0x0C) == 0x0C) {
            Log2.error(TAG, "dev at PrinterInstance.java getCurrentStatus() 查询打印机纸状态：纸将尽");
            return -3;       //即将欠纸
        }
        Log2.debug(TAG, "dev at PrinterInstance.java getCurrentStatus() ----end");
        return 0;
    }

    /**
     * Sends the three-byte query 16, 4, tag and returns the last byte of the first non-empty
     * reply; a tag other than 2, 3 or 4 leaves the third byte 0. Up to three sends are tried.
     * Returns -2 when the third send fails, and -1 when the third send succeeds but none of its
     * reads returns data, or when a sleep is interrupted.
     */
    public byte queryStatusByte(int tag) {
        Log2.debug(TAG, "dev at PrinterInstance.java getData() ----begin");

        int readBytesLen = -1;
        int sendLength = -1;

        byte[] sendMsg = new byte[3];
        sendMsg[0] = 16;
        sendMsg[1] = 4;
        try {
            int k;
            switch (tag) {
                case 2:
                    sendMsg[2] = 2;
                    break;
                case 4:
                    sendMsg[2] = 4;
                    break;
                case 3:
                    sendMsg[2] = 3;
                    break;
                default:
                    break;
            }
            // 发送失败或读不到返回时重新发送，最多3次
            for (k = 0; k < 3; k++) {
                sendLength = sendBytes(sendMsg);
                if (sendLength <= 0) {
                    if (k == 2) {
                        Log2.error(TAG, "dev at PrinterInstance.java getData()多次发送失败，sendLength<=0");
                        return -2;
                    } else {
                        Log2.error(TAG, "dev at PrinterInstance.java getData() 第" + k + "次发送10 04 0" + tag + "失败，重新发送");
                        Thread.sleep(50);
                    }
                } else {
                    // Polls up to ten times with 50 ms between empty reads; the first non-empty
                    // read ends the query, so only the final byte of that chunk is used.
                    for (int j = 0; j < 10; j++) {
                        byte[] dataBuffer = new byte[1024];
                        readBytesLen = readBytes(dataBuffer);
                        Log2.debug("dev ", "dev at PrinterInstance.java getData() 第" + j + "次读取到的数据长度：" + readBytesLen);
                        if (readBytesLen <= 0) {
                            Thread.sleep(50);
                            continue;
                        }
                        //取返回字节结果返回
                        byte[] realData = new byte[readBytesLen];
                        System.arraycopy(dataBuffer, 0, realData, 0, readBytesLen);
                        Log2.debug("dev ", "dev at PrinterInstance.java getData() 读取到打印机返回：" + realData[realData.length - 1]);
                        return realData[realData.length - 1];
                    }

                    // Reaching this point means all ten reads were empty; before the third attempt
                    // the outer loop simply sends the query again.
                    if (readBytesLen <= 0) {
                        if (k == 2) {
                            Log2.error(TAG, "dev at PrinterInstance.java getData() 多次发送成功，但未正常读取到返回，通信异常");
                            return -1;
                        } else {
                            Log2.error(TAG, "dev at PrinterInstance.java getData() 第" + k + "次发送成功后，10次都未接收到打印机返回，readLength<=0，重新发送");
                        }
                    }
                }
            }


        } catch (InterruptedException e) {
            e.printStackTrace();
            Log2.error(TAG, "dev at PrinterInstance.java getDatas() Exception! e.getMessage()=" + e.getMessage());
            return -1;
        }

        Log2.debug(TAG, "dev at PrinterInstance.java getData() ----begin");
        return -1;
    }


    /**
     * With spool set, each row is run-length encoded and framed as 24, length, pairs, 21, 1;
     * otherwise each row is framed raw as 22, byte count, margin bytes, pixel bytes, 21, 1. Both
     * paths send the whole image in one sendBytes call. A pixel is blank only when getPixel
     * returns -1, which is opaque white (0xFFFFFFFF); any other colour, transparent included,
     * prints.
     */
    public void printBitmap(Bitmap mBitmap, Alignment align, int nLeft, boolean spool) {
        if (spool) {
            // nLeft is the left margin in dots on a 576-dot line, rounded down to a whole byte.
            // Example: a centred 200-pixel bitmap gives (576-200)/2 = 188, rounded to 184, so 23
            // zero bytes precede each row; right-aligned gives 376 with no rounding. LEFT ignores
            // the passed nLeft, and other alignments keep the caller's value, rounded.
            switch (align) {
                case CENTER:
                    nLeft = (576 - mBitmap.getWidth()) / 2;       //居中
                    if (nLeft % 8 != 0) {
                        nLeft = (int) (nLeft / 8) * 8;
                    }
                    break;
                case LEFT:
                    nLeft = 0;
                    break;
                case RIGHT:
                    nLeft = 576 - mBitmap.getWidth();
                    if (nLeft % 8 != 0) {
                        nLeft = (int) (nLeft / 8) * 8;
                    }
                    break;
                default:
                    if ((nLeft % 8) != 0) {
                        nLeft = (int) (nLeft / 8) * 8;
                    }
            }
            int bmpW = mBitmap.getWidth();
            int bmpH = mBitmap.getHeight();

            // Staging buffer of 10 MiB; rows are appended at k, and only the used prefix is copied
            // out and sent.
            byte[] imgbuf = new byte[10 * 1024 * 1024];
            int k = 0;

            // Integer division drops pixels beyond the last whole byte: a 203-pixel row yields 25
            // bytes, covering pixels 0 to 199.
            int wBytes = bmpW / 8;

            byte[] format = new byte[wBytes];
            int[] nSingeBata = new int[8];

            System.out.println("+++++++++++++++ Total Bytes: " + (wBytes + 4) * bmpH);
            for (int i = 0; i < bmpH; i++) {
                for (int j = 0; j < wBytes; j++) {
                    for (int m = 0; m < 8; m++) {
                        int mm = j * 8 + m;
                        if (mBitmap.getPixel(mm, i) == -1) {
                            nSingeBata[m] = 0;
                        } else {
                            nSingeBata[m] = 1;
                        }
                    }
                    // Packs eight pixels most significant bit first, so pixel j*8 becomes bit 7.
                    // Example: only the first and last pixels dark gives 128 + 1 = 0x81.
                    format[j] = (byte) ((byte) (nSingeBata[0] * 128) + (byte) (nSingeBata[1] * 64)
                            + (byte) (nSingeBata[2] * 32) + (byte) (nSingeBata[3] * 16)
                            + (byte) (nSingeBata[4] * 8) + (byte) (nSingeBata[5] * 4) + (byte) (nSingeBata[6] * 2) + (byte) (nSingeBata[7]));
                }

                byte[] dat = new byte[1024];
                for (int m = 0; m < (nLeft / 8); m++) {
                    dat[m] = 0;
                }
                // The margin and row are assembled in a 1024-byte array, so nLeft/8 plus wBytes
                // must fit in it; databuf then holds, for example, 23 zeros followed by 25 pixel
                // bytes.
                System.arraycopy(format, 0, dat, (nLeft / 8), format.length);
                byte[] databuf = new byte[(nLeft / 8) + format.length];
                System.arraycopy(dat, 0, databuf, 0, databuf.length);

                // 行程编码：每组为（重复次数，字节）
                byte[] data = new byte[768];
                int k1 = 0;
                byte counter = 0;
                byte temp = -1;
                int dataLen = databuf.length;

                if (dataLen == 0) {
                    data = null;
                } else {
                    // Trace for databuf 0,0,0,5: counter climbs to 3 over the three zeros; at the
                    // 5 the pair (3,0) is written and counter restarts at 1; the last index then
                    // writes (1,5), giving 3,0,1,5. counter is a byte and data holds 768 bytes,
                    // which bounds run lengths and the number of pairs.
                    for (int m = 0; m < dataLen; m++) {
                        if (m == 0) {
                            temp = databuf[0];
                        }
                        if (temp != databuf[m]) // 如果不相同则将计数器清0，并重新计数
                        {
                            data[k1++] = counter;
                            data[k1++] = databuf[m - 1];
                            counter = 1; // 计数清0，重计
                            temp = databuf[m]; // 新的实体
                        } else {
                            counter++;
                        }
                        if (m == (dataLen - 1)) // 最后的结束时写入数据，避免遗漏
                        {
                            data[k1++] = (counter);
                            data[k1++] = databuf[m];
                        }
                    }
                    // Trims the pairs to their real length so data.length is the count written
                    // after the 24 marker.
                    byte[] data2 = new byte[k1];
                    System.arraycopy(data, 0, data2, 0, k1);
                    data = data2;
                }
                // Both branches write the same marker, so the first row is framed like every
                // other.
                if (i != 0) {
                    imgbuf[k++] = 24;
                } else {
                    imgbuf[k++] = 24;
                }
                // Length of the encoded pairs, not the pixel width, cast to a byte that keeps only
                // the low 8 bits.
                imgbuf[k++] = (byte) data.length;

                for (int j = 0; j < data.length; j++) {
                    imgbuf[k++] = data[j];
                }
                Log2.info("bmp", "长度:" + data.length);

                // Every row ends with 21, 1, the same trailer the raw path uses.
                imgbuf[k++] = 21;
                imgbuf[k++] = 1;
            }
            Log2.info("bmp", "count:" + k);
            byte[] initPrinter = new byte[k];
            System.arraycopy(imgbuf, 0, initPrinter, 0, k);
            int dataLen = initPrinter.length;
            String data = "数据长度:" + dataLen;
            // With the level of 1 set in the constructor, the byte count and a hex dump of the
            // image go to the file log.
            if (Log2.level <= 1) {
                FileLogger.d("imgbuf", data);
            }
            String strHexString2;
            strHexString2 = "";
            String line = "";
            if (dataLen <= 0) {
                strHexString2 = null;
            }
            // Each byte becomes two lowercase hex digits and a space; for example, 10 becomes "0a
            // ".
            for (int i = 0; i < dataLen; i++) {
                line = Integer.toHexString(initPrinter[i] & 0xff);
                if (line.length() < 2)
                    strHexString2 += 0;
                strHexString2 = strHexString2 + line + " ";
            }
            if (Log2.level <= 1) {
                FileLogger.d("imgbuf", strHexString2);
            }
            // The whole spooled image goes out in one call, which sendBytes splits into 512-byte
            // packs.
            sendBytes(initPrinter);
        }

         else {
            int nPaperWidth = 576;
            int nHeight = 0;

            nHeight = mBitmap.getHeight();

            switch (align) {
                case CENTER:
                    nLeft = (nPaperWidth - mBitmap.getWidth()) / 2;       //居中
                    if (nLeft % 8 != 0) {
                        nLeft = (int) (nLeft / 8) * 8;
                    }
                    break;
                case LEFT:
                    nLeft = 0;
                    break;
                case RIGHT:
                    nLeft = nPaperWidth - mBitmap.getWidth();
                    if (nLeft % 8 != 0) {
                        nLeft = (int) (nLeft / 8) * 8;
                    }
                    break;
                default:
                    if ((nLeft % 8) != 0) {
                        nLeft = (int) (nLeft / 8) * 8;
                    }
            }

            // Rounds the byte width up so a partial last byte is kept: 203 pixels give 26 bytes,
            // with temp = 3 pixels in the last one.
            int wBytes = 0;
            if (mBitmap.getWidth() % 8 != 0)
                wBytes = (int) (mBitmap.getWidth() / 8) + 1;
            else
                wBytes = (int) (mBitmap.getWidth() / 8);
            Log2.info("Utils", "wBytes " + wBytes);

            // After the switch nLeft is already a multiple of 8, so lenLeft equals nLeft/8.
            int lenLeft = 0;
            if (nLeft % 8 != 0)
                lenLeft = (int) (nLeft / 8) + 1;
            else
                lenLeft = (int) (nLeft / 8);

            int temp = 0;
            if (mBitmap.getWidth() % 8 != 0)
                temp = mBitmap.getWidth() % 8;

            byte[] format = new byte[lenLeft + wBytes];

            // Each row takes exactly lenLeft + wBytes + 4 bytes (marker, count, margin, pixels,
            // two-byte trailer), so imgbuf is filled completely and sent whole.
            int TotalBytes = nHeight * (format.length + 4);
            byte[] imgbuf = new byte[TotalBytes];
            int[] nSingeBata = new int[8];
            Log2.info("Utils", "+++++++++++++++ Total Bytes: " + TotalBytes);

            int k = 0;
            for (int i = 0; i < nHeight; i++) {
                // A fresh array for each row, so bytes from the previous row never carry over; the
                // loop below fills only the whole bytes.
                format = new byte[wBytes];
                for (int j = 0; j < (int) mBitmap.getWidth() / 8; j++) {
                    for (int m = 0; m < 8; m++) {
                        int mm = j * 8 + m;
                        if (mBitmap.getPixel(mm, i) == -1) {
                            nSingeBata[m] = 0;
                        } else {
                            nSingeBata[m] = 1;
                        }
                        int pixel = mBitmap.getPixel(mm, i);
                    }

                    format[j] = (byte) ((byte) (nSingeBata[0] * 128) +
                            (byte) (nSingeBata[1] * 64) + (byte) (nSingeBata[2] * 32) +
                            (byte) (nSingeBata[3] * 16) + (byte) (nSingeBata[4] * 8) +
                            (byte) (nSingeBata[5] * 4) + (byte) (nSingeBata[6] * 2) +
                            (byte) (nSingeBata[7]));
                }
                // Builds the partial last byte: tmp counts back from the rightmost pixel, which
                // lands in bit 7. For width 203, pixels 202, 201 and 200 go to bits 7, 6 and 5, so
                // all three dark gives 224 (0xE0).
                int X = 0;
                if (temp > 0) {
                    for (int tmp = 0; tmp < temp; tmp++) {
                        if (mBitmap.getPixel(mBitmap.getWidth() - tmp - 1, i) == -1) {
                            X += 0;
                        } else {
                            X += Math.pow(2.0D, 7 - tmp);
                        }
                    }
                    byte top2 = (byte) X;

                    format[(wBytes - 1)] = (byte) top2;
                }
                byte[] databuf = format;

                if (i != 0) {
                    imgbuf[k++] = 22;
                } else {
                    imgbuf[k++] = 22;
                }
                // Byte count for the row, margin bytes plus pixel bytes, e.g. 23 + 26 = 49.
                imgbuf[k++] = (byte) (lenLeft + wBytes);

                for (int j = 0; j < (nLeft / 8); j++) {
                    imgbuf[k++] = 0;
                }

                for (int j = 0; j < wBytes; j++) {
                    imgbuf[k++] = databuf[j];
                }

                imgbuf[k++] = 21;
                imgbuf[k++] = 1;
            }
            // Sent only once the whole image is framed; no status is checked between rows.
            sendBytes(imgbuf);
        }
    }

    /**
     * Encodes with the encoding field, uses gbk in the other branch, and falls back to the
     * platform default charset if the name is not supported. Returns what sendBytes returns: the
     * byte count, or a negative code such as -2 for an empty string.
     */
    public int printText(String data) {
        byte[] str = null;
        try {
            if (encoding != "") {
                str = data.getBytes(encoding);
            } else {
                str = data.getBytes("gbk");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = data.getBytes();
        }

        return sendBytes(str);
    }

    /**
     * Returns -1 without a port, -2 for an empty buffer, and otherwise the port's read result,
     * which queryStatusByte treats as a byte count when positive.
     */
    public int readBytes(byte[] buffer) {
        Log2.debug(TAG, "dev at PrinterInstance.java read() -------begin");
        if (null == port) {
            Log2.error(TAG, "dev at PrinterInstance.java read() sendBytesData failed! myPrinterPort is null");
            return -1;
        }

        if (buffer.length == 0) {
            Log2.error(TAG, "dev at PrinterInstance.java read() sendBytesData failed! buffer == null || buffer.length == 0");
            return -2;
        }
        Log2.debug(TAG, "dev at PrinterInstance.java read() -------end");
        return ((SerialPort) port).read(buffer);
    }


    /**
     * Returns srcData.length on success, -1 with no port, -2 for null or empty data, and -3 when a
     * tested write reports a negative result. Data of 512 bytes or more goes out in 512-byte packs
     * with a 20 ms pause after each, then the remainder; for example, 1300 bytes are written as
     * 512, 512 and 276.
     */
    public int sendBytes(byte[] srcData) {
        Log2.debug(TAG, "dev at PrinterInstance.java sendBytesData() -------begin");
        if (null == port) {
            Log2.error(TAG, "dev at PrinterInstance.java sendBytesData() sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        if (null == srcData || srcData.length == 0) {
            Log2.error(TAG, "dev at PrinterInstance.java sendBytesData() sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        } else {

            if (port instanceof SerialPort) {
                int packSize = 512;
                // packSum counts full packs only; an exact multiple of 512 leaves an empty
                // remainder array that is still written.
                int packSum = srcData.length / packSize;//总包数

                byte[] pack = new byte[packSize];
                if (packSum >= 1) {
                    for (int i = 0; i <= packSum - 1; i++) {
                        System.arraycopy(srcData, packSize * i, pack, 0, packSize);
                        int result = ((SerialPort) port).write(pack);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    byte[] pack2 = new byte[srcData.length - packSize * packSum];
                    System.arraycopy(srcData, packSize * packSum, pack2, 0, srcData.length - packSize * packSum);

                    int result2 = ((SerialPort) port).write(pack2);
                    if (result2 < 0) {
                        Log2.error(TAG, "dev at PrinterInstance.java sendBytesData() sendBytesData failed! 第" + packSum + "包发送失败");
                        return -3;
                    }
                } else {
                    int result = ((SerialPort) port).write(srcData);
                    if (result < 0) {
                        Log2.error(TAG, "dev at PrinterInstance.java sendBytesData() sendBytesData failed! SerialPort 第" + packSum + "包发送失败");
                        return -3;
                    }
                }
            } else {
                int result = ((SerialPort) port).write(srcData);

                if (result < 0) {
                    Log2.error(TAG, "dev at PrinterInstance.java sendBytesData() sendBytesData failed! BluetoothPort|WifiPort发送失败");
                    return -3;
                }
            }


            Log2.debug(TAG, "dev at PrinterInstance.java sendBytesData() sendBytesData success!");
            Log2.debug(TAG, "dev at PrinterInstance.java sendBytesData() -------end");

            return srcData.length;
        }
    }

    /**
     * Sends three bytes: a two-byte prefix chosen by command, then param, whose cast keeps only
     * its low 8 bits, so 300 is sent as 44. Any other command code leaves both prefix bytes 0. For
     * command 13, param outside 0 to 2 is replaced by 0.
     */
    public void sendControlCommand(int command, int param) {
        byte[] commandData = new byte[3];
        switch (command) {
            case 1:
                commandData[0] = 0x1B;
                commandData[1] = 0x64;
                break;
            case 11:
                commandData[0] = 0x1B;
                commandData[1] = 0x20;
                break;
            case 0:
                commandData[0] = 0x1B;
                commandData[1] = 0x4A;
                break;
            case 4:
                commandData[0] = 0x1B;
                commandData[1] = 0x56;
                break;
            case 13:
                commandData[0] = 0x1B;
                commandData[1] = 0x61;
                if (param > 2 || param < 0)
                    param = 0;
                break;
            default:
                break;
        }
        commandData[2] = (byte) param;
        sendBytes(commandData);
    }

    /**
     * Sends two three-byte commands in order: 0x1B 0x21 with a style byte, then 0x1D 0x21 with a
     * size byte. Font 0 or 1 sets bit 0, bold 1 sets bit 3 and ul 1 sets bit 7; other font or bold
     * values contribute 0. Example: font 1, bold 1, ul 1 gives 0x89.
     */
    public void setCharacterStyle(int font, int xscale, int yscale, int bold, int ul) {
        byte fontID = 0;
        if (font == 0 || font == 1) {
            fontID = (byte) (font << 0);
        } else {
            fontID = (byte) (fontID << 0);
        }

        byte bold1 = 0;
        if (bold == 0 || bold == 1) {
            bold1 = (byte) (bold << 3);
        } else {
            bold1 = (byte) (bold1 << 0);
        }

        byte ul1 = 0;
        if (ul == 0 || ul == 1) {
            ul1 = (byte) (ul << 7);
        } else {
            ul1 = (byte) (bold1 << 0);
        }

        byte type = (byte) (fontID | bold1 | ul1);

        byte[] a = new byte[3];
        a[0] = 0x1B;
        a[1] = 0x21;
        a[2] = type;
        sendBytes(a);

        // xscale fills the high nibble and yscale the low one, each limited to 0 to 7 and
        // otherwise 0; xscale 1 with yscale 2 gives 0x12.
        byte b1 = 0;
        if (xscale < 0 || xscale > 7) {
            b1 = 0;
        } else {
            b1 = (byte) (xscale << 4);
        }
        byte b2 = 0;
        if (yscale < 0 || yscale > 7) {
            b2 = 0;
        } else {
            b2 = (byte) yscale;
        }

        byte varcmd = (byte) (b1 | b2);

        byte[] a2 = new byte[3];
        a2[0] = 0x1D;
        a2[1] = 0x21;
        a2[2] = varcmd;
        sendBytes(a2);
    }
}
