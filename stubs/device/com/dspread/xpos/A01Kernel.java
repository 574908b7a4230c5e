package com.dspread.xpos;

/**
 * Stand-in for the reader vendor's native EMV kernel (a JNI library that no registry serves). The
 * app uses it only for readers without their own EMV engine (kernel mode); here the kernel reports
 * that it is not available (-1 from its initialisers), so the SDK keeps to the reader's own engine.
 */
public class A01Kernel {
    private static final A01Kernel INSTANCE = new A01Kernel();
    private byte[] tempBuffer = new byte[0];
    private int emvStatus;

    public static A01Kernel a() {
        return INSTANCE;
    }

    public int java_initializeEMVFile() {
        return -1;
    }

    public int java_initializeEMVOper() {
        return -1;
    }

    public void java_initEMVSession() {
    }

    public void java_a01kernel_init() {
    }

    public void java_a01kernel_release() {
    }

    public void java_startEmvApp(byte transType) {
    }

    public int java_get_emv_status() {
        return emvStatus;
    }

    public void java_set_emv_status(int status) {
        emvStatus = status;
    }

    public byte[] java_get_jni_temp_buf() {
        return tempBuffer;
    }

    public int java_get_jni_temp_buf_len() {
        return tempBuffer.length;
    }

    public void java_set_jni_temp_buf(byte[] data, int length) {
        tempBuffer = data;
    }

    public int java_get_jni_version() {
        return 0;
    }

    public byte[] java_get_packet_emv_online_data(byte[] data) {
        return data;
    }

    public void java_set_data_encryption_mode(byte[] mode, int length) {
    }

    public void java_set_start_with_force_online(int force) {
    }

    public void java_set_trans_datatime(byte[] data, int length) {
    }

    public void java_set_amount(byte[] data, int length) {
    }

    public void java_set_trans_currency_code(byte[] data, int length) {
    }

    public void java_set_emv_pin(byte[] data, int length) {
    }

    public void java_set_emv_app(int index) {
    }
}
