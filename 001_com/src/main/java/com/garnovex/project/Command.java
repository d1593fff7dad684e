/*
 * Abstract base for an edit step that can be run and reversed.
 */
package com.garnovex.project;

/**
 * @brief 可撤销的编辑操作
 */
public abstract class Command {
    public abstract void execute();
    public abstract void undo();
}
