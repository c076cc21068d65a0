000100*PAYMENT RECORD WITH BINARY FIELDS                                PAY00001
000200  01  PAY-REC.                                                    PAY00002
000300      05  PAY-ID          PIC X(4).                               PAY00003
000400      05  QTY             PIC 9(4) COMP.                          PAY00004
000500      05  TOTAL           PIC S9(7)V99 BINARY.                    PAY00005
