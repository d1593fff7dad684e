/*
 * Abstract base type with no members of its own.
 */
package com.garnovex.config;

public abstract class BaseTask
{
}
