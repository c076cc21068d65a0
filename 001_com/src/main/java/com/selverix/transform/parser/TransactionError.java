package com.selverix.transform.parser;

/**
 * Stores the EDIErrors of a transaction along with two strings
 * that represent the context of such errors.
 */

public class TransactionError 
{
    private EDIErrors errors;
    private String transactionId;
    private String messageId;

    /**
     * Values are stored as given, without null checks.
     */
    public TransactionError(String transactionId,String messageId,EDIErrors errors)
    {
        this.transactionId=transactionId;
        this.messageId=messageId;
        this.errors=errors;
    }

    public EDIErrors getEdiErrors()
    {
        return this.errors;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getMessageId()
    {
        return messageId;
    }

    
}
