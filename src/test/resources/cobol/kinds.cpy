01 REC.
   05 KINDS.
      10 KIND-A.
         15 A-CODE PIC X.
         15 A-VAL PIC X(2).
      10 KIND-B.
         15 B-CODE PIC X.
         15 B-VAL PIC X(2).
