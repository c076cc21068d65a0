package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.cutter.SingleLineDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Text field overlaid on a layered pane. Setting zero bounds ends the edit: the owner's check
 * decides whether the overlay closes or stays open.
 */
public class OverlayTextField extends PopupOverlay {

    private ValueChecker owner;
    private JLabel label;
    private JTextField textField;

    /**
     * Set by Escape and passed to the owner's check, so the owner can tell Escape from Enter.
     */
    boolean escaped = false;

    /**
     * Create an Overlay for a text field
     *
     * @param owner - an object through which the changed text can be inserted
     * into the underlying text
     */
    public OverlayTextField(JLayeredPane layeredPane, ValueChecker owner) {
        super(layeredPane);
        this.owner = owner;
        initComponents();
    }

    /**
     * Create an Overlay for a text field
     *
     * @param owner - an object through which the changed text can be inserted
     * into the underlying text
     */
    public OverlayTextField(JLayeredPane layeredPane, String text, ValueChecker owner) {
        super(layeredPane);
        this.owner = owner;
        initComponents();
        if (text != null) {
            textField.setText(text);
        }
    }

    /**
     * Create an Overlay for a labelled text field
     *
     * @param owner - an object through which the changed text can be inserted
     * into the underlying text
     */
    public OverlayTextField(JLayeredPane layeredPane, String labelKey, String text, ValueChecker owner) {
        super(layeredPane);
        this.owner = owner;

        String labelText = GuiResources.getDefaultString(labelKey);

        label = new JLabel(GuiResources.getDisplayText(labelText));
        label.setDisplayedMnemonic(GuiResources.getMnemonic(labelText));

        // The label must exist before initComponents, which adds it only when non-null.
        initComponents();

        if (text != null) {
            textField.setText(text);
        }
    }

    private void initComponents() {

        setLayout(new BorderLayout());

        textField = createTextField();
        add(textField, BorderLayout.CENTER);

        if (label != null) {
            label.setLabelFor(textField);
            add(label, BorderLayout.WEST);
        }

        textField.addActionListener(
                new ActionListener() {

            // Enter takes the same zero-bounds path as Escape, with escaped left unchanged.
            public void actionPerformed(ActionEvent evt) {
                // when a user presses return - we want the field to disappear
                // setBounds will call 'ok' logic
                setBounds(0, 0, 0, 0);
            }
        });

        textField.addKeyListener(
                new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // if a user escapes - we want it to disappear
                    escaped = true;
                    // setBounds will call 'ok' logic
                    setBounds(0, 0, 0, 0);
                }
            }
        });
    }

    protected JTextField createTextField() {
        // Zero columns, so the width comes from the bounds set in updateBounds.
        return new UndoTextField(createDocument(), null, 0);
    }

    protected Document createDocument() {
        return new SingleLineDocument() {

            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // The insert happens first, so updateBounds measures text that includes the new
                // characters.
                super.insertString(offs, str, a);

                // every time insert a new character we get called back
                // use this as a way to resize to our desired size
                updateBounds();
            }
        };
    }

    void updateBounds() {
        Dimension layerSize = layeredPane.getSize();
        Rectangle rect = getBounds();
        // A zero-sized overlay is closed or closing and is never resized.
        if (rect.width > 0 && rect.height > 0) {
            String text = textField.getText();
            Font font = textField.getFont();
            FontMetrics fm = textField.getFontMetrics(font);
            // Text width plus 6 pixels of padding, at least 32: 50px of text gives 56, and 10px
            // gives 32.
            int width = Math.max(fm.stringWidth(text) + 6, 32);

            if (label != null) {
                Dimension size = label.getSize();
                width += size.width;
            }

            // make our new size fit - grow in width if needed
            if (rect.width < width) {
                rect.width = width;
            }

            // make sure we stay on screen
            if (rect.x + rect.width > layerSize.width) {
                rect.x = layerSize.width - rect.width;
            }

            if (rect.x < 0) {
                rect.x = 0;
            }

            if (rect.y + rect.height > layerSize.height) {
                rect.y = layerSize.height - rect.height;
            }

            if (rect.y < 0) {
                rect.y = 0;
            }

            // super.setBounds avoids this class's override, which would request focus and call
            // updateBounds again.
            super.setBounds(rect.x, rect.y, rect.width, rect.height);

            validate();
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        // bounds of 0, 0, 0, 0 are used as a way to exit and update the text
        if (width != 0 && height != 0) {
            super.setBounds(x, y, width, height);

            textField.requestFocus();

            updateBounds();
        } else {
            // at this point check to see if we've really left
            removeListener();
            if (owner.check(textField.getText(), escaped)) {
                // we've knowingly left - flush nicely
                textField.transferFocus();
                super.setBounds(x, y, width, height);
                if (owner instanceof Component) {
                    ((Component) owner).requestFocus();
                }
            } else {
                escaped = false;
                installListener();
            }
        }
    }
}
