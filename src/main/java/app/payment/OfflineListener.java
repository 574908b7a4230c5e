package app.payment;

public interface OfflineListener {
}
