/*
 * Four priority levels, LOW to IMMEDIATE, whose declaration order fixes each ordinal.
 */
package com.teltario.newaa.ThreadManager;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
