/*
 * Runs one card-reader session over a pair of byte streams. Commands are turned into bytes and
 * written to the output stream. The ReaderConnection created in initTagNames is built on the input
 * stream and calls back into this object as its listener. Every command except a CARD_STATUS one
 * also pushes its expected ResponseType onto the front of responseQueue. initTagNames must run
 * before close or handleTransactionFinished, because both use reader without a null check. When a
 * transaction finishes, the last two received bytes and the transaction's auth code choose one of
 * three outcomes: an invalid-card message, a card decline that posts an UPDATE_TC step, or a
 * general decline that ends the session.
 */
package app.payment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimerTask;

import app.reader.ReaderCommand;
import app.reader.ReaderConnection;
import app.reader.protocol.DisplayMessageCommand;
import app.reader.protocol.EndSessionCommand;
import app.reader.protocol.ReaderListener;
import app.reader.protocol.ResponseType;

public class CardSession implements ReaderListener {

    public InputStream input;
    public OutputStream output;
    /**
     * Stays null until initTagNames runs. close and handleTransactionFinished dereference it
     * directly, so calling either one first throws NullPointerException.
     */
    public ReaderConnection reader;
    /**
     * Supplies busy, authCode and transactionId to handleTransactionFinished, and receives the map
     * and the UPDATE_TC post on the card-decline path.
     */
    public PosApplication transaction;

    /**
     * The newest entry sits at the head because sendCommand uses addFirst. CARD_STATUS commands
     * add nothing here.
     */
    public LinkedList<ResponseType> responseQueue;

    /**
     * Static, so every CardSession shares one table. Calling initTagNames again puts the same
     * pairs, so the table does not grow.
     */
    public static Map<String,String> tagNames = new HashMap<String, String>();
    public static final Map<String,String> tags = new HashMap<String, String>();

    /**
     * reader is left null here. initTagNames later builds it on this same input stream.
     */
    public CardSession(PosApplication transaction, InputStream input, OutputStream output) {

        this.transaction = transaction;
        this.input = input;
        this.output = output;
        this.responseQueue = new LinkedList<ResponseType>();
    }

    /**
     * Writes the command's bytes and flushes them right away, so the reader gets the command
     * before this method returns.
     */
    public final void sendCommand(ReaderCommand command){


        try {
            output.write(command.toBytes());
            output.flush();
            // The expected type is queued only after both write and flush succeed. On IOException
            // the trace is printed and the queue is left as it was.
            if(command.getResponseType() != ResponseType.CARD_STATUS)
            {
                responseQueue.addFirst(command.getResponseType());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void displayMessage(String msg){
        // Sent at once through sendCommand, so its response type is queued like any other
        // non-status command.
        ReaderCommand c = new DisplayMessageCommand("01","01",msg,false);
        sendCommand(c);
    }

    public void close() {
        // EndSessionCommand goes out first, while the output stream is still open. The streams are
        // closed only afterwards.
        sendCommand(new EndSessionCommand());

        try {
            // Cancelling the reader's pending TimerTask stops any future run after the streams are
            // gone. The task and timer fields are then cleared on the reader.
            TimerTask timeoutTask = reader.timeoutTask;
            if (timeoutTask != null) {
                timeoutTask.cancel();
                reader.timeoutTask = null;
                reader.timer = null;
            }
            // If input.close throws, output.close is skipped and the exception is only printed.
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void handleTransactionFinished(Map<String, String> tlvData) {
        // last two bytes of the data received from the reader
        int dateLenStart = reader.getReceivedLength()<<1;
        String date = reader.receivedHex.substring(dateLenStart-4,dateLenStart-2);
        int timeLenStart = reader.getReceivedLength()<<1;
        String time = reader.receivedHex.substring(timeLenStart-2,timeLenStart);
        // Only the pair 9F then 25 in the last two bytes reports an invalid card, through a
        // DisplayMessageCommand whose last flag is true. Nothing else happens on that path, and
        // the session stays open.
        if(date.equals("9F") && time.equals("25")){
            sendCommand(new DisplayMessageCommand("01", "01", "Invalid Card",true));
        }else {
            // A busy transaction makes the call return silently, with no message and no post.
            if (transaction.busy) {
                return;
            } else {

                // authCode must be non-null here. The two listed codes show the card-decline
                // message, and on this path the session is not closed.
                if (transaction.authCode.equals("3030") || transaction.authCode.equals("3038")) {
                    displayMessage("Declined by card");
                    // The UPDATE_TC post happens only when a transaction id exists and is not "0".
                    // tcResult "0" is written into the caller's own tlvData map before that map is
                    // handed to the transaction.
                    if (transaction.transactionId != null && !transaction.transactionId.equals("0")) {
                        tlvData.put("tcResult", "0");
                        PosApp.TransactionType flowStep = PosApp.TransactionType.UPDATE_TC;
                        transaction.setTransactionMap(tlvData);
                        transaction.postTransaction(flowStep);
                    }
                } else {

                    // The message must go out before close, which sends EndSessionCommand and
                    // closes the output stream. After that, any further sendCommand would hit a
                    // closed stream.
                    displayMessage("Transaction Declined");
                    this.close();
                    // DeclineTask runs on a new thread, so this listener callback returns without
                    // waiting for it.
                    DeclineTask task = new DeclineTask(null, "declined");
                    new Thread(task).start();
                }
            }
        }
    }

    /**
     * Fills the shared table that maps hex tag identifiers to readable names, then connects the
     * reader. This is the call that makes the session usable.
     */
    public void initTagNames() {

        // Keys are uppercase hex strings of two, four or six characters, so a lookup must use the
        // same case and full length.
        tagNames.put("48", "Card Status");
        tagNames.put("4F", "AID");
        tagNames.put("50", "Application Label");
        tagNames.put("57", "Track 2 Equivalent Data");
        tagNames.put("5A", "Application Primary Account Number (PAN)");
        tagNames.put("5F20", "Cardholder Name");
        tagNames.put("5F2D", "Language Preference");
        tagNames.put("5F24", "Application Expiration Date");
        tagNames.put("5F25", "Application Effective Date");
        tagNames.put("5F28", "Issuer Country Code");
        tagNames.put("5F2A", "Transaction Currency Code");
        tagNames.put("5F30", "Service Code");
        tagNames.put("5F34", "Application Primary Account Number (PAN) Sequence Number");
        tagNames.put("5F36", "Transaction Currency Exponent");
        tagNames.put("61", "Application Template");
        tagNames.put("63", "ICC ATR - Answer To Reset");
        tagNames.put("6F", "FCI Template");
        tagNames.put("70", "Read Record response");
        tagNames.put("71", "Issuer Script Template 1");
        tagNames.put("72", "Issuer Script Template 2");
        tagNames.put("77", "Response Message Template Format 2");
        tagNames.put("80", "Response Message Template Format 1");
        tagNames.put("81", "Amount, Authorised (Binary");
        tagNames.put("82", "Application Interchange Profile");
        tagNames.put("84", "DF Name");
        tagNames.put("86", "Issuer Script Command");
        tagNames.put("87", "Application Priority Indicator");
        tagNames.put("88", "SFI");
        tagNames.put("8A", "Authorisation Response Code");
        tagNames.put("8C", "Card Risk Management Data Object List 1 (CDOL1)");
        tagNames.put("8D", "Card Risk Management Data Object List 2 (CDOL2)");
        tagNames.put("8E", "Cardholder Verification Method (CVM) List");
        tagNames.put("8F", "Certification Authority Public Key Index");
        tagNames.put("90", "Issuer Public Key Certificate");
        tagNames.put("92", "Issuer Public Key Remainder");
        tagNames.put("93", "Signed Static Application Data");
        tagNames.put("94", "Application File Locator (AFL)");
        tagNames.put("95", "Terminal Verification Results");
        tagNames.put("97", "Transaction Certificate Data Object List (TDOL)");
        tagNames.put("98", "Transaction Certificate (TC) Hash Value");
        tagNames.put("9A", "Transaction Date");
        tagNames.put("9B", "Transaction Status Information");
        tagNames.put("9C", "Transaction Type");
        tagNames.put("9C00", "Transaction Information Status sale");
        tagNames.put("9C01", "Transaction Information Status cash");
        tagNames.put("9C09", "Transaction Information Status cashback");
        tagNames.put("9F01", "Acquirer Identifier");
        tagNames.put("9F02", "Amount, Authorised (Numeric)");
        tagNames.put("9F03", "Amount, Other (Numeric)");
        tagNames.put("9F04", "Amount, Other (Binary)");
        tagNames.put("9F05", "Application Discretionary Data");
        tagNames.put("9F06", "Application Identifier (AID) - terminal");
        tagNames.put("9F07", "Application Usage Control");
        tagNames.put("9F08", "ICC Application Version Number");
        tagNames.put("9F09", "Term Application Version Number");
        tagNames.put("9F0B", "Cardholder Name Extended");
        tagNames.put("9F0D", "Issuer Action Code - Default");
        tagNames.put("9F0E", "Issuer Action Code - Denial");
        tagNames.put("9F0F", "Issuer Action Code - Online");
        tagNames.put("9F10", "Issuer Application Data");
        tagNames.put("9F11", "Issuer Code Table Index");
        tagNames.put("9F12", "Application Preferred Name");
        tagNames.put("9F13", "Last Online Application Transaction Counter (ATC) Register");
        tagNames.put("9F14", "Lower Consecutive Offline Limit");
        tagNames.put("9F17", "Personal Identification Number (PIN) Try Counter");
        tagNames.put("9F18", "Identification of the Issuer Script");
        tagNames.put("9F1A", "Terminal Country Code");
        tagNames.put("9F1B", "Terminal Floor Limit");
        tagNames.put("9F1C", "Terminal ID");
        tagNames.put("9F1E", "Interface Device Serial Number");
        tagNames.put("9F1F", "Track 1 Discretionary Data");
        tagNames.put("9F20", "Track 2 Discretionary Data");
        tagNames.put("9F23", "Upper Consecutive Offline Limit");
        tagNames.put("9F26", "Application Cryptogram");
        tagNames.put("9F27", "Cryptogram Information Data");
        tagNames.put("9F2D", "ICC PIN Encipherment Public Key Certificate");
        tagNames.put("9F2E", "ICC PIN Encipherment Public Key Exponent");
        tagNames.put("9F2F", "ICC PIN Encipherment Public Key Remainder");
        tagNames.put("9F32", "Issuer Public Key Exponent");
        tagNames.put("9F33", "Terminal Capabilities");
        tagNames.put("9F34", "Cardholder Verification Method (CVM) Results");
        tagNames.put("9F35", "Terminal Type");
        tagNames.put("9F36", "Application Transaction Counter (ATC)");
        tagNames.put("9F37", "Unpredictable Number");
        tagNames.put("9F38", "Processing Options Data Object List (PDOL)");
        tagNames.put("9F3B", "Application Reference Currency");
        tagNames.put("9F40", "Terminal Capabilities Add'l");
        tagNames.put("9F41", "Transaction Sequence Counter");
        tagNames.put("9F42", "Application Currency Code");
        tagNames.put("9F43", "Application Reference Currency Exponent");
        tagNames.put("9F44", "Application Currency Exponent");
        tagNames.put("9F46", "ICC Public Key Certificate");
        tagNames.put("9F47", "ICC Public Key Exponent");
        tagNames.put("9F48", "ICC Public Key Remainder");
        tagNames.put("9F49", "Dynamic Data Authentication Data Object List (DDOL)");
        tagNames.put("9F4A", "Static Data Authentication Tag List");
        tagNames.put("9F4B", "Signed Dynamic Application Data");
        tagNames.put("9F4C", "ICC Dynamic Number");
        tagNames.put("9F5B", "Issuer Script Results");
        tagNames.put("A5", "FCI Proprietary Template");
        tagNames.put("BF0C", "File Control Information (FCI) Issuer Discretionary Data");
        tagNames.put("C0", "Decision");
        tagNames.put("C2", "Acquirer Index");
        tagNames.put("C3", "Status Code");
        tagNames.put("C4", "Status Text");
        tagNames.put("C5", "PIN Retry Counter");
        tagNames.put("DF0D", "Identifier");
        tagNames.put("DF28", "Cardholder Verification Status");
        tagNames.put("DF7F", "Version");
        tagNames.put("E0", "Command Data");
        tagNames.put("E1", "Response Data");
        tagNames.put("E2", "Decision Required");
        tagNames.put("E3", "Transaction Approved");
        tagNames.put("E4", "Online Authorisation Required");
        tagNames.put("E5", "Transaction Declined");
        tagNames.put("E6", "Terminal Status Changed");
        tagNames.put("ED", "Configuration Information");
        tagNames.put("EF", "Software Information");
        tagNames.put("FF0D", "Terminal Action Code DEFAULT");
        tagNames.put("FF0E", "Terminal Action Code DENIAL");
        tagNames.put("FF0F", "Terminal Action Code ONLINE");

        tagNames.put("DFA101","PIN Digit Length");
        tagNames.put("DFA201","PIN Digit Status");
        tagNames.put("DFA202","PIN Entry Status");
        tagNames.put("DFA203","Configure TRM Stage");
        tagNames.put("DFA204","Configure Application Selection");
        tagNames.put("DFA205","Keyboard Data");
        tagNames.put("DFA206","Secure Prompt");
        tagNames.put("DFA207","Number Format");
        tagNames.put("DFA208","Numeric Data");
        tagNames.put("DFA209","Battery Data");
        tagNames.put("DFA301","Stream Offset");
        tagNames.put("DFA302","Stream Size");
        tagNames.put("DFA303","Stream timeout");
        tagNames.put("DFA304","File md5sum");

        tagNames.put("DFAE01","P2PE Status");
        tagNames.put("DFAE02","SRED Data");
        tagNames.put("DFAE03","SRED KSN");
        tagNames.put("DFAE04","Online PIN Data");
        tagNames.put("DFAE05","Online PIN KSN");

        tagNames.put("DFAE22","Masked Track 2");
        tagNames.put("DFAE57","ICC Masked Track 2");
        tagNames.put("DFAE5A","Masked PAN");

        tagNames.put("DFDF00","Transaction Info Status bits");
        tagNames.put("DFDF01","Revoked certificates list");
        tagNames.put("DFDF02","Online DOL");
        tagNames.put("DFDF03","Referral DOL");
        tagNames.put("DFDF04","ARPC DOL");
        tagNames.put("DFDF05","Reversal DOL");
        tagNames.put("DFDF06","AuthResponse DO");
        tagNames.put("DFDF09","PSE Directory");
        tagNames.put("DFDF10","Threshold Value for Biased Random Selection");
        tagNames.put("DFDF11","Target Percentage for Biased Random Selection");
        tagNames.put("DFDF12","Maximum Target Percentage for Biased Random Selection");
        tagNames.put("DFDF13","Default CVM");
        tagNames.put("DFDF16","Issuer script size limit");
        tagNames.put("DFDF17","Log DOL");

        tagNames.put("E001","Partial AID Selection Allowed");

        // The reader reads from the same input stream that close later shuts. Setting listener
        // routes the reader's callbacks to this session.
        this.reader = new ReaderConnection(this.input);
        this.reader.listener = this;
    }



}
