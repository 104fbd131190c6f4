      * MESSAGE HEADER
       01  MSG-HEADER.
           05  MSG-TYPE            PIC X(4).
           05  MSG-LENGTH          PIC 9(4).
