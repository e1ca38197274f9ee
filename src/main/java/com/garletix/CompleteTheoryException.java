/*
 * Unchecked exception used for invalid notes, intervals, ranges or scale state.
 */
package com.garletix;

public class CompleteTheoryException extends RuntimeException
{
    public CompleteTheoryException(String message)
    {
        super(message);
    }
}
