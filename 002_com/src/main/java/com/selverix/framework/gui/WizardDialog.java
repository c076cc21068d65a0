/*
 * Modal dialog that steps through cards held in a CardLayout, with Back, Next, Finish, Cancel and
 * Help buttons. Cards are added in order through addCard, and each is named by its position: "0",
 * "1", and so on. Navigation asks canLeaveCard before moving. updateButtons then enables each
 * action based on the visible card, compared with the first card, the last card and the finishable
 * set.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * WizardDialog shows a sequence of cards with back, next and finish buttons.
 *
 */
public class WizardDialog extends SelverixDialog
{
	protected Action finishAction;
	protected Action backAction;
	protected Action nextAction;
	protected CardLayout cardLayout;
	protected JPanel cardPanel;
	/**
	 * Cards on which Finish is enabled even though they are not the last card.
	 */
	protected Collection finishableCards;

	protected Component firstCard;
	protected Component lastCard;

	public WizardDialog(Frame owner)
	{
		super(owner, true);
		initLayout();
	}

	public WizardDialog(Frame owner, String title)
	{
		super(owner, title, true);
		initLayout();
	}

	public WizardDialog(Dialog owner)
	{
		super(owner, true);
		initLayout();
	}

	public WizardDialog(Dialog owner, String title)
	{
		super(owner, title, true);
		initLayout();
	}

	private void initLayout()
	{
		Container contentPane = getContentPane();
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		contentPane.add(cardPanel, BorderLayout.CENTER);

		// Building the button panel calls the lazy getters. This fills finishAction, backAction
		// and nextAction during construction, so updateButtons can read the fields directly.
		contentPane.add(wrapWithSeparators(createButtonPanel(), HORIZONTAL), BorderLayout.SOUTH);

		finishableCards = new ArrayList();
	}

	private JPanel createButtonPanel()
	{
		JButton buttonFinish = new HoverButton(getFinishAction());
		JButton buttonBack = new HoverButton(getBackAction());
		JButton buttonNext = new HoverButton(getNextAction());
		JButton buttonCancel = new HoverButton(getCancelAction());
		JButton buttonHelp = new HoverButton(getHelpAction());

		// The five buttons are given equal sizes, so the row looks even whatever the label lengths
		// are.
		GuiUtils.equalizeSizes(
		new JComponent[]
		{
			buttonFinish, buttonBack, buttonNext,
			buttonCancel, buttonHelp
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(buttonBack);
		panel.add(Box.createHorizontalGlue());
		panel.add(Box.createHorizontalStrut(5));
		panel.add(buttonNext);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(buttonFinish);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(buttonCancel);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(buttonHelp);

		return(panel);
	}

	public void addCard(Component card, boolean finishable)
	{
		// The count before adding becomes the card name, so each name matches the card's component
		// index: the third card added is named "2". show() and showCard() depend on this match.
		int count = cardPanel.getComponentCount();

		if(count == 0)
		{
			// firstCard is set only when the panel is empty, while lastCard moves to every newly
			// added card.
			firstCard = card;
		}

		lastCard = card;
		cardPanel.add(count + "", card);

		if(finishable)
		{
			finishableCards.add(card);
		}
	}

	protected Component getVisibleCard()
	{
		int count = cardPanel.getComponentCount();
		// CardLayout leaves only the shown card visible, so the first visible child is the current
		// card. The result is null if nothing is shown yet.
		for(int n = 0; n < count; ++n)
		{
			Component card = cardPanel.getComponent(n);
			if(card.isVisible())
			{
				return(card);
			}
		}

		return(null);
	}

	protected void updateButtons()
	{
		Component card = getVisibleCard();
		// With a single card, Back and Next are both disabled and Finish is enabled. With three
		// cards on the middle one, Back and Next are enabled, and Finish is enabled only if that
		// card was added as finishable.
		backAction.setEnabled(card != firstCard);
		nextAction.setEnabled(card != lastCard);
		finishAction.setEnabled(card == lastCard || finishableCards.contains(card));
	}

	public Action getFinishAction()
	{
		if(finishAction == null)
		{
			finishAction = Actions.createActionNoIcon(getOkAction(), "magicWizardFinish", null, 0, 0);
		}

		return(finishAction);
	}

	public Action getBackAction()
	{
		if(backAction == null)
		{
			ActionListener listener =
					new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							// true tells canLeaveCard that the move is backward. The buttons are
							// refreshed only after a move has happened.
							if(canLeaveCard(getVisibleCard(), true))
							{
								cardLayout.previous(cardPanel);
								updateButtons();
							}
						}
					};

			backAction = Actions.createActionNoIcon(listener, "magicWizardBack", null, 0, 0);
		}

		return(backAction);
	}

	public Action getNextAction()
	{
		if(nextAction == null)
		{
			ActionListener listener =
					new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							if(canLeaveCard(getVisibleCard(), false))
							{
								cardLayout.next(cardPanel);
								updateButtons();
							}
						}
					};

			nextAction = Actions.createActionNoIcon(listener, "magicWizardNext", null, 0, 0);
		}

		return(nextAction);
	}

	/**
	 * Show the dialog, starting at the first card.
	 */
	public void show()
	{
		// There must be at least one card. Every show starts again at card "0" and refreshes the
		// buttons before the dialog appears.
		if(cardPanel.getComponentCount() > 0)
		{
			cardLayout.show(cardPanel, "0");
			updateButtons();

			super.show();
		}
		else
		{
			throw new RuntimeException("No cards!");
		}
	}

	public void showCard(Component card)
	{
		int count = cardPanel.getComponentCount();
		for(int n = 0; n < count; ++n)
		{
			// Cards are matched by identity. The loop index doubles as the card name because
			// addCard named each card by its position.
			if(cardPanel.getComponent(n) == card)
			{
				cardLayout.show(cardPanel, n + "");
				updateButtons();

				return;
			}
		}

		throw new RuntimeException("No card matched!");
	}

	protected boolean canLeaveCard(Component card, boolean back)
	{
		// By default every card may be left in either direction.
		return(true);
	}
}
