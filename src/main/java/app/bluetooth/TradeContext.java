/*
 * Pairs a PosController owner with a mutable text label; the constructor sets only the owner,
 * which leaves label null.
 */
package app.bluetooth;

public class TradeContext {
    public PosController owner;
    public String label;

    public TradeContext(PosController owner) {
        this.owner = owner;
    }
}
