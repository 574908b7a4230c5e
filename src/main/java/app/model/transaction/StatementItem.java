/*
 * Holds one mini-statement entry, the element type parsed by ResponseParser.parseMiniStatements
 * and shown by MiniStatementAdapter.
 */
package app.model.transaction;

public class StatementItem {
    public String code;
    public String name;
    public String type;
    public String value;
}
