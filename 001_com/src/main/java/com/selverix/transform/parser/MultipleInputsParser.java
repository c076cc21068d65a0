/*
 * Feeds several input sources through one Preparser that turns them into events on the content
 * handler, which must be an InputHandler or parsing is silently skipped. On the first parseImpl
 * call the preparser is chosen from the PREPARSER property, loaded by reflection when it is not
 * one of the built-in names, and then given one Source per Subinput element of the INPUT_STRUCTURE
 * property, plus the root, error handler and content handler. The configured preparser stays in
 * the public field, so later calls only run init and parse on the new input.
 */
package com.selverix.transform.parser;

import com.selverix.framework.environment.EnvironmentClassLoader;
import com.selverix.transform.MultiSources;
import com.selverix.transform.Preparser;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.template.Source;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.ClassLoaderHelper;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;
import org.xml.sax.InputSource;

public class MultipleInputsParser extends AbstractDocumentParser {
	private static final String PARSER_NAME = "MultipleInputsParser";
	/**
	 * Null means the next parseImpl call configures a fresh preparser; a preparser set here from
	 * outside skips that whole configuration step.
	 */
	public Preparser preparser = null;

	private MultipleInputsParser(boolean validate) {
		this.enabled = validate;
	}

	public static MultipleInputsParser create(boolean validate) {
		return new MultipleInputsParser(validate);
	}

	/**
	 * Gets the parser's name.
	 *
	 * @return the name as a String.
	 */
	public String getParserName() {
		return PARSER_NAME;
	}

	public void parseImpl(InputSource is) throws IOException, ParserException{
		if(! (contentHandler instanceof InputHandler))
			return;

		if(preparser == null){
			String preparserName = (String)getProperty("preparser".toUpperCase());
			String templatePath = (String)getProperty("templateSystemId".toUpperCase());

			try{
				// The trailing else belongs to this outer if, so a null, empty or
				// "DefaultPreparser" name gives a DefaultPreparser; for example an empty string
				// has length 0 and takes that branch.
				if(preparserName != null && preparserName.length() >= 1 && !preparserName.equals("DefaultPreparser"))
					if(preparserName.equals("SimpleMergePreparser"))
						preparser = new SimpleMergePreparser();
					else if(preparserName.equals("XftPreparser"))
						preparser = new XftPreparser();
					else {
						ClassLoader loader = EnvironmentClassLoader.getInstance().getLoader();
						Class preparserCls;
						try {
							preparserCls = Class.forName(preparserName, true, loader);
						} catch (ClassNotFoundException e) {
							// Without a template path there is no external folder to search, so
							// the first ClassNotFoundException is rethrown and mapped to the
							// class-not-found key below.
							if (templatePath == null)
								 throw e;
							// fall back to the external preparser folder of the template
							preparserCls = Class.forName(preparserName, true,
										ClassLoaderHelper.getClassLoader(FileUtil.getExternalPreparserFolder(templatePath)));
						}
						preparser = (Preparser)preparserCls.newInstance();
					}
				else
					preparser = new DefaultPreparser();
			} catch(InstantiationException e){
				throw new ParserException("ERROR", ParserException.PARSER_INIT_INSTANCE_KEY, new String[]{preparserName});
			} catch(IllegalAccessException e){
				throw new ParserException("ERROR", ParserException.PARSER_INIT_ILLEGAL_KEY, new String[]{preparserName});
			} catch(ClassNotFoundException e){
				throw new ParserException("ERROR", ParserException.PARSER_INIT_CLASS_NOT_FOUND_KEY, new String[]{preparserName});
			} catch(NoClassDefFoundError err){
				throw new ParserException("ERROR", ParserException.PARSER_INIT_NO_CLASS_DEF_KEY, new String[]{preparserName});
			}

			Element inputStructure = (Element)getProperty("INPUT_STRUCTURE");
			String root = (String)getProperty("root".toUpperCase());
			// Only Subinput children in the template namespace count, and each one, in document
			// order, becomes one Source added to the preparser.
			List inputsList = inputStructure.getChildren("Subinput", Template.getTemplateNS());
			int	size = inputsList.size();
			for(int i = 0; i < size; i ++){
				Element inElement = (Element)inputsList.get(i);
				// A Subinput that cannot be built is printed and reported as FATAL_ERROR, and the
				// preparser is built again on the next call.
				try{
					Source multiInput = new Source(inElement, variableMap, ((InputHandler)contentHandler).getConfigure());
					preparser.addParameters(multiInput);
				}catch(Exception e){
					e.printStackTrace();
					preparser = null;
					throw new ParserException("FATAL_ERROR", e);
				}
			}

			try{
				if(root != null && root.length() > 0)
					preparser.setRoot(root);
				preparser.setErrorHandler(errorHandler);
				preparser.setInputHandler(contentHandler);
			}catch(Exception e){
				e.printStackTrace();
				throw new ParserException("FATAL_ERROR", e);
			}
		}

		try{
			// The input source must be a MultiSources; any other type fails this cast and, like
			// errors from init or parse, surfaces as a FATAL_ERROR ParserException.
			MultiSources multiSources = (MultiSources)is;
			preparser.init(multiSources);
			preparser.parse();
		}catch(Exception e){
			e.printStackTrace();
			throw new ParserException("FATAL_ERROR", e);
		}
	}
}
