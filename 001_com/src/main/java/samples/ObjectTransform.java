/*
 * Command-line sample that runs template-driven transformations between XML and purchase-order
 * content objects, in either direction. With two arguments it transforms an XML input file into an
 * object result, casts that result to a PurchaseOrder and prints the ship-to address and the item
 * quantities. With one argument it builds a PurchaseOrder in memory, transforms that object to a
 * file named po.xml and echoes the file line by line. Both paths use the transform factory created
 * once in the constructor. The builder helpers use the one shared ObjectFactory.
 */
package samples;

import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.ObjectResult;
import com.selverix.transform.ObjectSource;
import com.selverix.transform.TransformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import prime.po.Comment;
import prime.po.Items;
import prime.po.ObjectFactory;
import prime.po.PurchaseOrder;
import prime.po.USAddress;

public class ObjectTransform {

	/**
	 * Created once per instance. Each transform call asks it for a new transformer built from the
	 * given template file.
	 */
	private MagicGateTransformFactory mgFactory;

	/**
	 * Shared by createUSAddress and createItemType, so every content object they build comes from
	 * the same factory.
	 */
	private ObjectFactory m_objectFactory = new ObjectFactory();

	public ObjectTransform(){
		mgFactory = MagicGateTransformFactory.newInstance();
	}

	public void transform( String template, String input )
		throws ConfigurationException, TransformException {

			StreamSource         templateSource = new StreamSource( new File( template ) );
			Source               inputSource    = new StreamSource( new File( input ) );
			ObjectResult	      outputResult	 = new ObjectResult();
			MagicGateTransformer mgTransformer = mgFactory.newTransformer( templateSource );
			mgTransformer.transform( inputSource, outputResult );

			// The template must yield a PurchaseOrder. Any other result type fails this cast with
			// a ClassCastException before anything is printed.
			PurchaseOrder po = (PurchaseOrder)outputResult.getObject();

			System.out.println("Ship the following items to: ");
			USAddress address = po.getShipTo();
			displayAddress( address );

			Items items = po.getItems();
			displayItems( items );
	}

	public void transform( String template )
		throws ConfigurationException, TransformException,
			   FileNotFoundException, IOException, JAXBException {

			//create PurchaseOrder object
			PurchaseOrder po = m_objectFactory.createPurchaseOrder();
			// The order date is the current date and time of the run.
			Calendar orderDate = Calendar.getInstance();
			po.setOrderDate(orderDate);
			
			//setup shipTo
			USAddress shipTo = createUSAddress("Alice Smith", "123 Maple Street", "Cambridge", "MA", "12345");
			po.setShipTo(shipTo);
			
			//setup billTo
			USAddress billTo = createUSAddress("Robert Smith", "8 Oak Avenue", "Cambridge", "MA", "12345");
			po.setBillTo(billTo);
			
			//setup items
			Items items = m_objectFactory.createItems();
			List itemList = items.getItem();
	        // Comment and ship date are passed as null, so createItemType leaves both fields null
	        // for all three items.
	        itemList.add(createItemType("Nosferatu - Special Edition (1929)", new BigInteger("5"), new BigDecimal("19.99"), null, 
	        		null, "242-NO"));
			itemList.add(createItemType("The Mummy (1959)", new BigInteger("3"), new BigDecimal("19.98"), null, 
					null, "242-MU"));
			itemList.add(createItemType("Godzilla and Mothra: Battle for Earth/Godzilla vs. King Ghidora", 
					new BigInteger("3"), new BigDecimal("27.95"), null, 
					null, "242-GZ"));
			po.setItems(items);
			
			//create input source
			StreamSource         templateSource = new StreamSource( new File( template ) );			
			ObjectSource inputSource = new ObjectSource();
			inputSource.setObject(po);
			// The path is relative, so po.xml is written to the current working directory and
			// replaces any earlier file there.
			StreamResult result = new StreamResult(new File("po.xml"));
			
	        MagicGateTransformer mgTransformer  = mgFactory.newTransformer( templateSource );
	        mgTransformer.transform( inputSource, result );
	        // The file is read only after transform has returned, so the echoed text is the
	        // complete output.
	        BufferedReader br = new BufferedReader(new FileReader("po.xml"));
	        String line;
	        while ((line = br.readLine()) != null) {
	        	System.out.println(line);
	        }
	        br.close();
	        System.out.println("Generate output file named \"po.xml\".");
	}
	
	
	static public void displayAddress(USAddress address) {
		System.out.println("\t" + address.getName());
		System.out.println("\t" + address.getStreet());
		System.out.println("\t" + address.getCity() + ", " + address.getState()
				+ " " + address.getZip());
		System.out.println("\t" + address.getCountry() + "\n");
	}

	static public void displayItems(Items items) {
		List itemTypeList = items.getItem();
		Iterator iter = itemTypeList.iterator();
		while (iter.hasNext()) {
			Items.ItemType item = (Items.ItemType) iter.next();
			System.out.println("\t" + item.getQuantity() + " copies of \""
					+ item.getProductName() + "\"");
		}
	}
	
	public USAddress createUSAddress(String name, String street, String city, String state, String zip) throws JAXBException {
		USAddress address = m_objectFactory.createUSAddress();
		address.setName(name);
		address.setStreet(street);
		address.setCity(city);
		address.setState(state);
		// The zip string is parsed as a BigDecimal, so "12345" becomes 12345. A non-numeric zip
		// throws NumberFormatException.
		address.setZip(new BigDecimal(zip));
		return address;
	}
	
	public Items.ItemType createItemType(String productName, BigInteger quantity, BigDecimal price, Comment comment, Calendar shipDate, String partNum) throws JAXBException {
		Items.ItemType itemType = m_objectFactory.createItemsItemType();
		itemType.setProductName(productName);
		itemType.setQuantity(quantity);
		itemType.setUSPrice(price);
		// Only the comment's value string is stored on the item. A null comment leaves the field
		// null.
		itemType.setComment(comment != null ? comment.getValue() : null);
		itemType.setShipDate(shipDate);
		itemType.setPartNum(partNum);
		return itemType;
	}
	
	public static void main( String[] args ) throws Exception
	{
		// Two arguments select XML-to-object, and one selects object-to-XML. Any other count only
		// prints usage and runs no transform.
		if(args.length == 2){
			new ObjectTransform().transform( args[0], args[1] );
		} else if(args.length == 1){
			new ObjectTransform().transform( args[0] );
		} else{
			usage();
		}
	}
	
	public static void usage()
	{
		System.out.println( "GoXMLTransformSample.bat ObjectTransform <template> [input]" );
	}
}
