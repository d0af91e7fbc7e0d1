/*
 * Empty generic base class that mappers such as AccountMapper extend for their model type.
 */
package com.brimemex.dc.db;

public abstract class BaseMapper<T> {
}
