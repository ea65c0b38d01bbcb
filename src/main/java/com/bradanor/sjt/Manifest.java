package com.bradanor.sjt;

public final class Manifest {
        /** Permission required to receive messages. */
        public static final class permission {
            public static final String C2D_MESSAGE = "com.bradanor.sjt.permission.C2D_MESSAGE";
        }
}
