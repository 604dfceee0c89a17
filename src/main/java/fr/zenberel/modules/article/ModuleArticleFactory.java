/*
 * Builds the UI for the "article" module. buildFragmentBuilder reads an item id and a type from
 * the module source, loads the item and asks Config for its UI. It returns that UI when it is a
 * fragment builder; otherwise it shows the UI at once and returns null. startModule opens an
 * article fragment by numeric id or by import id, or opens a dialog for a contact.
 */
package fr.zenberel.modules.article;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.article.ui.ArticleFragment_;
import fr.zenberel.modules.article.ui.ContactDialog;
import fr.zenberel.modules.article.ui.widget.ArticleWidgetView;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleArticleFactory extends BaseModuleFactory {

	//==============================================================================================
	// PUBLIC METHODS
	//==============================================================================================


	@Override
	public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source moduleSource) {

		// An id of 0, which is also the default when the key is absent, means no item is set, so
		// the method returns null.
		long id = moduleSource.getLong("article", 0L);

		if(id != 0) {

			try {
				// When the source's "type" cannot be turned into a DynamicType, the item is looked
				// up as an ARTICLE.
				BaseItem model = BaseItem.get(id, EnumUtils.safeValueOf(DynamicType.class, moduleSource.getString("type"), DynamicType.ARTICLE));

				if(model != null) {
					Object builder =  Config.getInstance().getDataModelUi(context, model, null);

					if(builder instanceof FragmentBuilder) {
						return (FragmentBuilder<?, ? extends AbstractModuleFragment>) builder;
					}
					else {
						// A UI that is not a fragment builder is shown directly, and the method
						// then falls through to return null.
						Config.showUi(context, builder);
					}
				}
			}
			catch(Throwable t) {
				// Any Throwable from loading or building is logged and gives a null result.
				Logger.error("", t);
			}
		}

		return null;
	}

	@Override
	public BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
		return new ArticleWidgetView(parent, holder.getTileView());
	}


	@Override
	public Object startModule(Context context, BaseItem model, Action action) {
		if(model instanceof Article) {
			// The numeric id takes priority over the import id; an article with id 0 and no import
			// id gets null.
			if(model.getId() != 0) {
				return ArticleFragment_.builder().id(String.valueOf(model.getId()));
			}
			else if(StringUtils.hasLength(model.getImportId())) {
				return ArticleFragment_.builder().importId(model.getImportId());
			}
		}
		else if(model instanceof Contact) {
			return new ContactDialog(context, (Contact) model);
		}

		return null;
	}

	//==============================================================================================
	// BASE MODULE FACTORY METHODS
	//==============================================================================================


	@Override
	public String getKey() {
		return "article";
	}

}
