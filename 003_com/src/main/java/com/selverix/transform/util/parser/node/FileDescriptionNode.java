package com.selverix.transform.util.parser.node;

import com.selverix.transform.util.visitor.ArgVisitor;
import com.selverix.transform.util.visitor.ElementVisitor;

/**
 * Holds four tokens, a unit wrapper for the description and a list of record entries. Every
 * non-null one is parented to this node.
 */
public class FileDescriptionNode implements Node2 {
    private Node2 parent;
    public Token fileName;
    public UnitWrapperNode fileDescription;
    public Token recording;
    public Token mode;
    public NodeList3 recordEntries;
    public Token label;

    public FileDescriptionNode(Token fileName,
        UnitWrapperNode fileDescription,
        Token recording,
        Token mode,
        NodeList3 recordEntries,
        Token label)
    {
        this.fileName = fileName;
        if (this.fileName != null) {
            this.fileName.setParent(this);
        }
        this.fileDescription = fileDescription;
        if (this.fileDescription != null) {
            this.fileDescription.setParent(this);
        }
        this.recording = recording;
        if (this.recording != null) {
            this.recording.setParent(this);
        }
        this.mode = mode;
        if (this.mode != null) {
            this.mode.setParent(this);
        }
        this.recordEntries = recordEntries;
        if (this.recordEntries != null) {
            this.recordEntries.setParent(this);
        }
        this.label = label;
        if (this.label != null) {
            this.label.setParent(this);
        }
    }

    public FileDescriptionNode(UnitWrapperNode fileDescription,
        NodeList3 recordEntries, Token label)
    {
        // Creates the tokens "fd", "recording" and "mode" itself, all with position and kind -1.
        // Only the description, entries and label come from the caller.
        this.fileName = new Token("fd");
        if (this.fileName != null) {
            this.fileName.setParent(this);
        }
        this.fileDescription = fileDescription;
        if (this.fileDescription != null) {
            this.fileDescription.setParent(this);
        }
        this.recording = new Token("recording");
        if (this.recording != null) {
            this.recording.setParent(this);
        }
        this.mode = new Token("mode");
        if (this.mode != null) {
            this.mode.setParent(this);
        }
        this.recordEntries = recordEntries;
        if (this.recordEntries != null) {
            this.recordEntries.setParent(this);
        }
        // The label may be null. It is then stored as null with no parent link.
        this.label = label;
        if (this.label != null) {
            this.label.setParent(this);
        }
    }

    public void accept(ElementVisitor v) {
        v.visit(this);
    }

    public Object accept(ArgVisitor v, Object argu) {
        return v.visit(this, argu);
    }

    public void setParent(Node2 parent) {
        this.parent = parent;
    }

    public Node2 getParent() {
        return this.parent;
    }
}
