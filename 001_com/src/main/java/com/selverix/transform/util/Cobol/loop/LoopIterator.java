/*
 * Parses a bracketed loop expression such as [(A)3(B)2]5 into a tree of groups and records, then
 * flattens it into a list of LoopObject values that the Iterator methods return in order.
 * evalExpression walks Scanner tokens recursively, checking each token against the type of the
 * token before it, held in status. setupLoop stores each count on the record or group it follows.
 * setupRecords repeats a group's children by the group's count, while a record is not repeated and
 * keeps its own count inside its LoopObject. A root count of * makes the iterator cycle through
 * the records without end.
 */
package com.selverix.transform.util.Cobol.loop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LoopIterator implements Iterator {
	private Scanner scanner;
	/**
	 * Flattened LoopObject entries, e.g. [(A)3(B)2]5 gives A,B repeated five times, 10 entries,
	 * with counts 3 and 2.
	 */
	List records;
	private TreeNode root;	
	/**
	 * Set only once the root's closing ] and its count have been read.
	 */
	private boolean rootClosed;
	/**
	 * Type of the previous token, or -1 before the first one.
	 */
	int status=-1;
	int index;
	
	
	/**
	 * An expression that is never closed, such as [(A)2, parses without error but leaves
	 * rootClosed false, so it is rejected here.
	 */
	public LoopIterator(String expression) throws LoopExpException{
		scanner = new Scanner(expression);
		records = new ArrayList();
		root = new TreeNode("PARENT",null);
		index=0;
		
		evalExpression(root);	
		if (!rootClosed) {
			throw new LoopExpException("ERROR","601-0001",new String[]{"]","",scanner.crtBuffer()});
		}
		setupRecords(root);
		
	}
	public void remove() {
		
	}
	public boolean hasNext() {
		// an unlimited root loop cycles through the records forever
		if (root.loop == LoopObject.UNLIMITED) return true;
		// Past the last record, next would make ArrayList throw IndexOutOfBoundsException.
		if (index < records.size()) return true;
		
		return false;
	}
	public Object next() {
		Object next = records.get(index);
		index++;
		// Wraps back to the first record so an unlimited root never runs out.
		if (root.loop == LoopObject.UNLIMITED && (index == records.size())) {
			index=0;
		}
		return next;
	}
	
	
	private void evalExpression(TreeNode node) throws LoopExpException {
		Token token;
		TreeNode record=null;
		
		while (scanner.hasNext()) {
			token = scanner.next();
			
			if (token.type_ == Token.L_SQUARE_BRACKET) {
				// A [ is allowed at the start, after a count, or straight after another [.
				if (status != -1 && status != Token.TIMES  && status != Token.L_SQUARE_BRACKET) {
					throw new LoopExpException("ERROR","601-0001",new String[]{"[ or digit",token.getValue(),scanner.crtBuffer()});
				}
				// The first [ opens the root itself, so only later ones create a child group.
				if (status != -1) {
					TreeNode child = new TreeNode("PARENT",node);
					node.addChild(child);	
					// Set before recursing because the child's first check reads status; the
					// assignment at the end of the loop would come too late.
					status = token.type_ ;
					evalExpression(child);
				}
				
			} else if (token.type_ == Token.L_ROUND_BRACKET) {
				if (status != Token.TIMES  && status != Token.L_SQUARE_BRACKET) {
					throw new LoopExpException("ERROR","601-0001",new String[]{"[ or digit",token.getValue(),scanner.crtBuffer()});
				}				
			} else if (token.type_ == Token.RECORD_NAME) {
				if (status != Token.L_ROUND_BRACKET) {
					throw new LoopExpException("ERROR","601-0001",new String[]{"(",token.getValue(),scanner.crtBuffer()});
				}
				record = new TreeNode(token.getValue(),node);
				node.addChild(record);				
			} else if (token.type_ == Token.TIMES) {
				if (status != Token.R_ROUND_BRACKET) {
					throw new LoopExpException("ERROR","601-0001",new String[]{")",token.getValue(),scanner.crtBuffer()});
				}		
				// A count always follows a record's ), so record is set from the record just read.
				setupLoop(record,token);
					
			} else if (token.type_ == Token.R_ROUND_BRACKET) {
				if (status != Token.RECORD_NAME) {
					throw new LoopExpException("ERROR","601-0001",new String[]{"characters",token.getValue(),scanner.crtBuffer()});
				}							
			} else if (token.type_ == Token.R_SQUARE_BRACKET) {
				if (status != Token.TIMES) {
					throw new LoopExpException("ERROR","601-0001",new String[]{"digit",token.getValue(),scanner.crtBuffer()});
				}		
				// The ] must be followed by the group's count; EOF or any other token fails.
				Token nextToken = scanner.next();
				if (nextToken.type_ != Token.TIMES) {
					throw new LoopExpException("ERROR","601-0001",new String[]{"digit",nextToken.getValue(),scanner.crtBuffer()});
				}					
				setupLoop(node,nextToken);	
				status = nextToken.type_;
				if (node == root) {
					rootClosed = true;
					// Anything after the root's count, such as the ( in [(A)2]3(B)4, is rejected.
					if (scanner.hasNext()) {
						Token extra = scanner.next();
						throw new LoopExpException("ERROR","601-0001",new String[]{"end of expression",extra.getValue(),scanner.crtBuffer()});
					}
				}
				// Parsing continues in a new call on the enclosing group, so tokens after a nested
				// ] are added to the parent. For the root the parent is null and the call returns
				// at once because no tokens remain.
				evalExpression(node.parent);
	
			} 
			
			status = token.type_;
			
		}
	}
	
	/**
	 * A number becomes the count. * is accepted only on the root and gives UNLIMITED. Any other
	 * text gives UNDETERMINED with the text kept as the condition.
	 */
	private void setupLoop(TreeNode treeNode,Token token) throws LoopExpException {
		try {
		 treeNode.setLoop(Integer.parseInt(token.getValue()));
		} catch (NumberFormatException nfe) {
			if ("*".equals(token.getValue())) {
				if (treeNode != root ) {
					throw new LoopExpException("ERROR","601-0001",new String[]{"digit","*",scanner.crtBuffer()});
				}
				treeNode.setLoop(LoopObject.UNLIMITED);
			} else {
				treeNode.setLoop(LoopObject.UNDETERMINED);
				treeNode.setCondition(token.getValue());
			}
			
		}		
	}
	
	/**
	 * Nodes without children are records. A group's children are walked loop times, so a group
	 * whose count is UNDETERMINED, or a nested group with 0, adds no records. E.g. [(A)1[(B)2]3]4
	 * gives A,B,B,B four times.
	 */
	private void setupRecords(TreeNode node) {
		if (node.getChildren() != null)  {				
			if (node == root && node.loop == LoopObject.UNLIMITED) {
				Iterator it = node.getChildren().iterator();
				while (it.hasNext()) {
					TreeNode child = (TreeNode)it.next();
					setupRecords(child);
				}
			} else {			
				for (int i=0;i<node.loop;i++) {
					Iterator it = node.getChildren().iterator();
					while (it.hasNext()) {
						TreeNode child = (TreeNode)it.next();							
						setupRecords(child);
					}
				}
			}
		} else {
			records.add(new LoopObject(node.name,node.loop,node.condition));
		}		
	}
	
	public TreeNode getRoot(){
		return root;
	}
	
	/**
	 * Groups are named PARENT; records carry their record name and have null children, which is
	 * how setupRecords tells them apart.
	 */
	private class TreeNode {
		static final String PARENT_NAME = "PARENT";

		String name;
		
		List children;
		TreeNode parent;
		
		int loop;
		String condition;
		
		TreeNode(String name,TreeNode parent) {
			this.name = name;
			this.parent = parent;
		} 
		
		void addChild(TreeNode child){
			if (children == null) {
				children = new LinkedList();
			} 
			children.add(child);
		}	
				
		void setLoop(int loop) {
			this.loop = loop;
		}
		
		int getLoop() {
			return this.loop;
		}
		
		List getChildren(){
			return this.children;
		}
		
		void setCondition(String condition) {
			this.condition = condition;
		}
		
		String getCondition(){
			return this.condition;
		}
		
		public void print() {
			System.out.print("name:"+this.name);
			System.out.print("\tLoop:"+loop);
			System.out.println("\tCondition:"+condition);
			if (this.getChildren() != null) {
				System.out.println();
				System.out.println("~~~~~~Start of Children of "+this.name+"~~~~~~~");
				Iterator it = this.getChildren().iterator();
				while (it.hasNext()) {
					TreeNode child = (TreeNode)it.next();
					child.print();
				}
				System.out.println("~~~~~~End of Children of "+this.name+"~~~~~~~");
				System.out.println();				
			} 
		}
	}
	
	public static void main(String args[]) throws Exception {
		LoopIterator li = new LoopIterator(args[0]);
		while (li.hasNext()) {
			System.out.println(li.next());
		}
	}	
}
