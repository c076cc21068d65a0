000100*CUSTOMER RECORD, FIXED FORMAT                                    CUST0001
000200  01  CUST-REC.                                                   CUST0002
000300      05  CUST-ID         PIC 9(5).                               CUST0003
000400      05  CUST-NAME       PIC X(10).                              CUST0004
000500      05  BALANCE         PIC S9(5)V99 PACKED-DECIMAL.            CUST0005
000600      05  AMOUNT          PIC S9(3)V99.                           CUST0006
000700      05  DISCOUNT        PIC S9(3)                               CUST0007
000800                          SIGN IS LEADING SEPARATE.               CUST0008
000900      05  STATUS-CD       PIC X.                                  CUST0009
001000          88  ACTIVE      VALUE 'A'.                              CUST0010
001100      05  ITEMS OCCURS 2 TIMES.                                   CUST0011
001200          10  ITEM-CODE   PIC X(3).                               CUST0012
001300          10  ITEM-QTY    PIC 9(2).                               CUST0013
001400      05  PHONE           PIC X(6).                               CUST0014
001500      05  PHONE-N REDEFINES PHONE PIC 9(6).                       CUST0015
