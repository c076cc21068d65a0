/*
 * Keeps a static set of open projects so that opening a path already in the set returns the
 * existing ProjectModel; file paths are matched without regard to case.
 */
package com.selverix.transform.gui.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.action.FileMediator;

public class ProjectRegistry
{
    private static Set projects = new HashSet();

    private ProjectRegistry()
    {
    }

    public static ProjectModel createProject()
        throws ResourceException
    {
        return new ProjectModel();
    }

    /**
     * A new ProjectModel made here is not added to the set; registerProject does that.
     */
    public static ProjectModel openProject(String filePath)
    {
        if (filePath == null)
        {
            return null;
        }
        ProjectModel model;
        ProjectModel newProject;

        Iterator iter = projects.iterator();
        while (iter.hasNext())
        {
            model = (ProjectModel) iter.next();
            if (model.getFilePath().equalsIgnoreCase(filePath))
            {
                return model;
            }
        }

        newProject = new ProjectModel(filePath);
        return newProject;
    }

    /**
     * Drops at most one other instance with the same path, also removing it from the FileMediator
     * history, then adds this one. The break is needed because continuing the iterator after
     * removing from the set would throw ConcurrentModificationException.
     */
    protected static void registerProject(ProjectModel project)
    {
        ProjectModel item;
        Iterator iter = projects.iterator();

        while (iter.hasNext())
        {
            item = (ProjectModel) iter.next();
            if (item.getFilePath().equalsIgnoreCase(project.getFilePath())
                && !item.getInstanceId().equals(project.getInstanceId()))
            {
                projects.remove(item);
                FileMediator.getInstance().getHistory().remove(item);
                break;

            }
        }

        projects.add(project);
    }
}
