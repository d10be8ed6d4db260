/*
 * Kinds of message for the extractor; START_EXTRACT is the only one.
 */
package com.garlavel.resources;

enum ExtracterMSG
{
    START_EXTRACT;

    ExtracterMSG()
    {
    }
}
