package com.velsalix.app.avm.ui.widgets.slidingmenu.fragment;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsalix.R;
import com.velsalix.app.avm.ui.widgets.slidingmenu.model.SimpleSlidingMenuTab;
import com.velsalix.app.avm.views.TextView;

import java.util.List;

/**
 * Fragmento para exibição de itens de menu em formato de lista e será 
 * adicionado à uma slidingmenu.
 * 
 */
public abstract class SimpleSlidingMenuFragment extends ListSlidingMenuFragment<SimpleSlidingMenuTab> {

    private static final String TAG = SimpleSlidingMenuFragment.class.getName();
    
    private static final String KEY_TAB_DRAWABLE_RESOURCE_ID = TAG + ".key_tab_drawable_resource_id";
    private static final String KEY_TEXT_COLOR_RESOURCE_ID = TAG + ".key_text_color_resource_id";
	private static final String KEY_COUNT_DRAWABLE_RESOURCE_ID = TAG + ".key_count_drawable_resource_id";
	
	//O drawable usado como background dos itens do adapter.
	private Integer tabDrawableResourceId;
	//A cor de texto utilizada pelos textviews dos itens do adapter.
	private Integer textColorResourceId;
	//O drawable utilizado para exibir o contador.
	private Integer countDrawableResourceId;
	
	/**
	 * Resource ids are restored here rather than in onCreate. A value of -1 means the key was not
	 * saved, and the field then stays null so the row's default style is used.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
	    super.onViewStateRestored(savedInstanceState);
	    
	    if(savedInstanceState != null) {
	        //Obtenha o id do recurso que é usando como plano de fundo das tabs.
	        int tabDrawableResourceId = savedInstanceState.getInt(
	                KEY_TAB_DRAWABLE_RESOURCE_ID,
	                -1);
	        if(tabDrawableResourceId != -1) {
	            this.tabDrawableResourceId = tabDrawableResourceId;
	        }
	        //Obtenha o id do recurso que é usando como cor do texto dos itens.
            int textColorResourceId = savedInstanceState.getInt(
                    KEY_TEXT_COLOR_RESOURCE_ID,
                    -1);
            if(textColorResourceId != -1) {
                this.textColorResourceId = textColorResourceId;
            }
            //Obtenha o id do recurso que é usado como plano de fundo do contador.
            int countDrawableResourceId = savedInstanceState.getInt(
                    KEY_COUNT_DRAWABLE_RESOURCE_ID,
                    -1);
            if(countDrawableResourceId != -1) {
                this.countDrawableResourceId = countDrawableResourceId;
            }
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    //Salve o id do recurso que é usado como plano de fundo.
	    if(tabDrawableResourceId != null) {
	        outState.putInt(KEY_TAB_DRAWABLE_RESOURCE_ID, tabDrawableResourceId);
	    }
	    //Salve o id do recurso que é usado como cor do texto.
        if(textColorResourceId != null) {
            outState.putInt(KEY_TEXT_COLOR_RESOURCE_ID, textColorResourceId);
        }
	    //Salve o id do recurso que é usado como plano de fundo do contador.
	    if(countDrawableResourceId != null) {
	        outState.putInt(KEY_COUNT_DRAWABLE_RESOURCE_ID, countDrawableResourceId);
	    }
	}
	
	@Override
	protected AdapterListTabs  onCreateListAdapter() {
	    // The adapter is built over listShowTabs, so its positions match the positions the click
	    // listener reads.
	    return new SimpleAdapterListTabs(listShowTabs);
	}
	
	/**
	 * Obtêm a aba selecionada como atual.
	 * @return Aba selecionada.
	 */
	@Override
	public SimpleSlidingMenuTab getCurrentTab() {
	    // This cast holds only while selectedTab is a SimpleSlidingMenuTab. A different subtype
	    // passed to setCurrentTab makes it throw.
	    return (SimpleSlidingMenuTab)super.getCurrentTab();
	}
	
	/**
	 * Obtêm valor do contador dos itens da aba.
	 * @param tagTab Identificador da aba.
	 * @return Valor do contador dos itens da aba.
	 */
	protected Integer getTabCount(String tagTab) {
        // The count is read from listTabs, so hidden tabs keep their count. An unknown tag throws.
        return listTabs.get(getTabPosition(tagTab)).getCount();
    }
	
	/**
	 * Define o valor do contador dos itens da aba.
     * @param tagTab Identificador da aba.
     * @param count Valor do contador.
	 */
	protected void setTabCount(String tagTab, Integer count) {
        // A null count hides the counter in the row.
        listTabs.get(getTabPosition(tagTab)).setCount(count);
        
        invalidateViews();
    }

	/**
	 * Obtêm o id do recurso que é usando como fundo para os itens.
	 * @return id do recurso.
	 */
	public Integer getTabDrawableResourceId() {
        return tabDrawableResourceId;
    }

	/**
	 * Determina o id do recurso a ser usado como fundo para os itens.
	 * @param tabDrawableResourceId id do recurso.
	 */
    public void setTabDrawableResourceId(Integer tabDrawableResourceId) {
        // The setters do not refresh the list. New values appear the next time rows are drawn.
        this.tabDrawableResourceId = tabDrawableResourceId;
    }

    /**
     * Obtêm o id do recurso que é usado como cor do texto dos itens.
	 * @return id do recurso.
	 */
	public Integer getTextColorResourceId() {
        return textColorResourceId;
    }
	
	/**
	 * Determina o id do recurso a ser usado como cor do texto dos itens.
	 * @param textColorResourceId id do recurso.
	 */
    public void setTextColorResourceId(Integer textColorResourceId) {
        this.textColorResourceId = textColorResourceId;
    }

	/**
	 * Obtêm o id do recurso que é usado como padrão de exibição do contador
	 * dos itens.
	 * @return id do drawable.
	 */
	public Integer getCountDrawableResourceId() {
        return countDrawableResourceId;
    }

	/**
	 * Define o id do recurso a ser usado na exibição do contador.
	 * @param countDrawableResourceId id do drawable.
	 */
    public void setCountDrawableResourceId(Integer countDrawableResourceId) {
        this.countDrawableResourceId = countDrawableResourceId;
    }
    
    //---------------------
    // Class internals
    //---------------------
	
    /**
     * Adaptador utilizado para exibir as informações.
     */
    private class SimpleAdapterListTabs extends AdapterListTabs<SimpleSlidingMenuTab> {
        
        public SimpleAdapterListTabs(List<SimpleSlidingMenuTab> objects) {
            super(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //Verifique se a view não foi inflada.
            if(convertView == null) {
                convertView = lInflater.inflate(R.layout.lst_item_frg_sliding_menu_simple_list, null);
                //Create the holder
                holder = new ViewHolder();
                //Obtenha o root view.
                holder.rootView = convertView.findViewById(R.id.lst_item_frg_sliding_menu_simple_list_lin_root);
                //Obtenha as views do item
                holder.icon = (ImageView)
                        convertView.findViewById(R.id.lst_item_frg_sliding_menu_simple_list_img_icon);
                holder.label = (TextView)
                        convertView.findViewById(R.id.lst_item_frg_sliding_menu_simple_list_txt_label);
                holder.count = (TextView)
                        convertView.findViewById(R.id.lst_item_frg_sliding_menu_simple_list_txt_count);
                
                // The holder is stored on the row so recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            //Verifique se o background dos itens deve ser alterado.
            if(tabDrawableResourceId != null) {
                holder.rootView.setBackgroundResource(tabDrawableResourceId);
            }
            
            //Verifique se a cor do texto deve ser alterada.
            if(textColorResourceId != null) {
                // The id must point to a color state list XML, which is parsed again for every row
                // drawn. If parsing fails, the error is printed and the label keeps its current
                // color. The parser is closed in every case.
                XmlResourceParser parser = getResources().getXml(textColorResourceId);
                try {
                    final ColorStateList colors = ColorStateList.createFromXml(
                            getResources(),
                            parser);
                    holder.label.setTextColor(colors);
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    parser.close();
                }
            }
            
            //Verifique se o plano de fundo do contador foi alterado.
            if(countDrawableResourceId != null) {
                holder.count.setBackgroundResource(countDrawableResourceId);
            }
            
            //Configure os dados do item.
            setContent(holder, position);
            
            return convertView;
        }
        
        //---------------------
        // Class Helpers
        //---------------------
        
        private void setContent(ViewHolder holder, int position) {
            final SimpleSlidingMenuTab item = getItem(position);
            //Define o icone
            final Integer icon = item.getIconId();
            if(icon != null) {
                // Both branches set the image and the visibility, because a recycled row may still
                // carry the previous tab's icon.
                holder.icon.setImageResource(icon);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setImageDrawable(null);
                holder.icon.setVisibility(View.GONE);
            }
            holder.label.setText(item.getLabel());
            
            //Verifique se é definido um volar para o contador.
            Integer count = item.getCount();
            if(count != null) {
                holder.count.setText(String.valueOf(count));
                holder.count.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared as well, so a recycled row cannot show a stale count when it
                // is made visible again.
                holder.count.setVisibility(View.GONE);
                //Define o valor vazio para futuros undos.
                holder.count.setText("");
            }
            
            //Define o estado de seleção das views.
            boolean selected = false;
            //Verifique se é o item selecionado.
            if(getCurrentTab() != null) {
                // Selection is decided by comparing tags, not by object identity. When no tab is
                // current, every row is drawn unselected.
                selected = getCurrentTab().getTag().equals(item.getTag());
            }
            //Independentemente do item esteja selecionado ou não, é necessário
            //atualizar a view para um dos casos.
            selectViews(holder, selected);
        }
        
        private void selectViews(ViewHolder holder, boolean selected) {
            // The state is written to all four views on every call, so selector drawables and
            // color state lists follow it, and recycled rows lose any old selection.
            holder.rootView.setSelected(selected);
            holder.icon.setSelected(selected);
            holder.label.setSelected(selected);
            holder.count.setSelected(selected);
        }
        
        //----------------------
        //Class ViewHolder
        //----------------------
        private class ViewHolder {
            //Classe que armazenas as views dos itens para que não seja necessário buscá-los
            //um á um á cada período de exibição.
            View rootView;
            ImageView icon;
            TextView label;
            TextView count;
        }
        
    }

}
