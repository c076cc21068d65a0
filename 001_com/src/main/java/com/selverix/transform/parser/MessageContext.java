package com.selverix.transform.parser;

/**
 * This class holds the context of one message in the swift input:
 * its transaction id, its message id and its errors.
 */

public class MessageContext
{
   private ErrorCollection errors;
   private String transactionId;
   private String messageId;

   public MessageContext(String transactionId, String messageId, ErrorCollection errors)
   {
      this.transactionId = transactionId;
      this.messageId = messageId;
      // The collection is kept by reference, so errors added to it later are visible through
      // getErrors.
      this.errors = errors;
   }

   public ErrorCollection getErrors()
   {
      return errors;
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
